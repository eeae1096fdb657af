/*
 * Library-internal helpers that build a redirect scheme from the package name and read a hub
 * page's params.
 */
package games.my.mrgs.authentication.mygames.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSApplication
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal fun customRedirectScheme(): String {
    // Underscores become dots, so "com.example_app" gives "com.example.app"; a null package name
    // gives an empty string.
    return MRGSApplication.getInstance().packageName?.replace("_", ".") ?: ""
}

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun retrieveParams(page: MRGSMyGamesHubPage) : Map<String, Any> { 
    return page.params
}
