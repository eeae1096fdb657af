package games.my.mrgs.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import java.io.IOException

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HostSwapInterceptor(
    val provider: HostProvider = HostProvider.instance
) : HttpInterceptor {

    @Throws(IOException::class)
    override fun intercept(chain: HttpInterceptor.Chain?): HttpResponse {
        if (chain == null) throw NullPointerException("Chain is null")
        val originRequest = chain.request()

        if (!provider.isEnabled) {
            return chain.proceed(chain.request())
        }

        // Gets original url and host
        val originHost = originRequest.url.host
        val originCurrentHost = provider.currentHost
        val originCurrentApiHost = provider.currentApiHost
        // Check if we need to change host
        if (originHost == originCurrentHost || originHost == originCurrentApiHost) {
            return proceed(chain, originRequest)
        }
        // Host swap needed
        var swappedHost = originCurrentHost
        if (ApiUtils.isApiHost(originHost)) {
            swappedHost = originCurrentApiHost
        }
        // build new url with new host
        val originUri = originRequest.url().toString()
        val swappedUrlString = try {
            Uri.parse(originUri).buildUpon().authority(swappedHost).build().toString()
        } catch (e: Exception) {
            MRGSLog.error("HostSwap couldn't change host $originHost to $swappedHost")
            return proceed(chain, originRequest)
        }
        // build new request with new url
        val newRequest = originRequest
            .newBuilder()
            .url(swappedUrlString)
            .build()
        // proceed this request
        return proceed(chain, newRequest)
    }

    @Throws(IOException::class)
    private fun proceed(chain: HttpInterceptor.Chain, request: HttpRequest): HttpResponse {
        var responseHandled = false
        try {
            val response = chain.proceed(request)
            responseHandled = true
            return response
        } catch (e: IOException) {
            if (!responseHandled) {
                val errUrl = request.url.toString()
                provider.onHandle(errUrl, e)
            }
            throw e // Rethrow same exception, we don't affect regular flow. We need to catch exception just to handle it separately here.
        }
    }
}
