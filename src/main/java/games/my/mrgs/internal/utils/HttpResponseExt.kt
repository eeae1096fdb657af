/*
 * Builds readable error text for a failed HTTP response. It prefers the body's JSON "error" field,
 * then the response message, and finally the status code with the raw body.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.internal.api.HttpResponse

import org.json.JSONObject

internal fun HttpResponse.getErrorMessage(): String {
    val body = body()
    try {
        if (body.isNullOrEmpty() == false) {
            val errorString = JSONObject(body).getString("error")
            if (!errorString.isNullOrEmpty()) {
                return errorString
            }
        }
    } catch (ignored: Exception) { }

    if (message().isNullOrEmpty() == false) return message()

    return "code: ${code()}, message: ${if (body.isNullOrEmpty() == false) body else "Unknown error."}"
}
