/*
 * Implements ServerApi over HTTP, running both calls on the IO dispatcher. Each call builds its
 * URL from the project id through MRGSHost and sends the request with makeHttpRequest. A
 * non-success status is turned into an exception, and the result is read from the "response"
 * object of the JSON body. checkAuthentication also parses the user with ParseUtils and packs the
 * user and tokens into Credentials.
 */
package games.my.mrgs.authentication.mygames.internal.api

import android.net.Uri

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.retry
import games.my.mrgs.internal.utils.getErrorMessage
import games.my.mrgs.internal.utils.makeHttpRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class ServerApiImp(
    private val projectId: String,
    private val host: MRGSHost,
) : ServerApi {
    /**
     * Sends a GET with userId and lang as query parameters and returns the exist_profile flag.
     * This request sets no retry policy, and a missing response or exist_profile key makes the
     * JSON getters throw.
     */
    override suspend fun isSubscribed(myGameUserid: String, lang: String): Boolean = withContext(Dispatchers.IO) {
        val endpoint = host.makeEndpoint(projectId, "/subscriptions/get/")
        val urlBuilder = Uri.parse(endpoint).buildUpon()
        urlBuilder.appendQueryParameter("userId", myGameUserid)
        urlBuilder.appendQueryParameter("lang", lang)
        val url = urlBuilder.build().toString()

        val request = HttpRequest.Builder()
            .url(url)
            .get()
            .build()

        val response = makeHttpRequest(request)
        if(!response.isSuccessful()){
            throw MRGSHttpException(response.code(), response.getErrorMessage())
        }

        val body = response.body()!!
        val data = JSONObject(body)
        val responses = data.getJSONObject("response")

        return@withContext responses.getBoolean("exist_profile")
    }

    override suspend fun checkAuthentication(
        sessionToken: String, authHost: String, userId: String?
    ): MRGSCredentials = withContext(Dispatchers.IO) {
        val endpoint = host.makeEndpoint(projectId, "/myGamesAuth/checkConfirm/")

        val payload = JSONObject()
        payload.put("sessionToken", sessionToken)
        payload.put("host", authHost)
        // userId is sent only when non-null, so the key is left out rather than set to null.
        if (userId != null) payload.put("userId", userId)
        val postBody = HttpRequest.Body.create(MediaType.APPLICATION_JSON, payload.toString())

        val request = HttpRequest.Builder()
            .url(endpoint)
            .post(postBody)
            .retry { retryOnServerErrors() }
            .build()

        val response = makeHttpRequest(request)
        if (!response.isSuccessful()) {
            val code = response.code()
            val message = response.getErrorMessage()
            // Status 410 is raised as its own exception type, so a session token that was already
            // used can be told apart from other HTTP failures.
            if (code == 410) {
                throw SessionTokenAlreadyUsedException(message)
            }
            throw MRGSHttpException(code, message)
        }

        val responseBody = response.body()!!
        val data = JSONObject(responseBody).getJSONObject("response")
        val userData = data.getJSONObject("userData")
        val user = ParseUtils.parseUser(userData)

        // The refresh token is stored as the token secret.
        val token = AuthToken.builder("mygames")
            .withAccessToken(data.getString("accessToken"))
            .withTokenSecret(data.getString("refreshToken"))
            .withExpirationDate(MRGS.timeUnix() + userData.optLong("expires_in", 0))
            .build()

        // The credentials carry the same "mygames" tag as the user and the token.
        return@withContext Credentials("mygames").apply {
            setUser(user)
            accessToken = token
        }
    }
}
