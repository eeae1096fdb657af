/*
 * Declares the suspending server calls of this login flow: exchanging a session token for
 * credentials, and checking whether a profile exists.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo

import games.my.mrgs.authentication.MRGSCredentials

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface ServerApi {

    suspend fun checkAuthentication(
        sessionToken: String, authHost: String, userId: String?
    ): MRGSCredentials

    suspend fun isSubscribed(myGameUserid: String, lang: String) : Boolean
}
