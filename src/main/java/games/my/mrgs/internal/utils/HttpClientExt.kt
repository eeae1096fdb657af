package games.my.mrgs.internal.utils

import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.api.RestClient

/** Runs the request on the calling thread with a default RestClient. */
internal fun makeHttpRequest(request: HttpRequest): HttpResponse = RestClient().newCall(request).execute()
