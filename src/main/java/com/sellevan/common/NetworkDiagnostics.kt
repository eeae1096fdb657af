/*
 * Extends the NetworkOkHttp client so that, while diagnostics are on, POST requests are built as
 * POSTDiagnosticsRequest objects carrying a class-keyed tag. The init block registers this object
 * as the client's event listener factory. create then reads each call's tag and gives tagged calls
 * a listener that logs DNS, connect and TLS handshake events, and all other calls
 * EventListener.NONE. setActive therefore affects only requests built after it is called.
 */
package com.sellevan.common

import com.DRATATIA.Log
import com.DRATATIA.net.NetworkOkHttp
import com.DRATATIA.net.NetworkRequest
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request

class NetworkDiagnostics : NetworkOkHttp(), EventListener.Factory {

    /**
     * Read only in httpPOST, so a request keeps the class it was built with even if the flag
     * changes later.
     */
    private var m_active: Boolean = false
    /**
     * One instance serves every tagged call; it keeps no per-call state and only writes log lines.
     */
    private val DIAGNOSTICS_LISTENER: EventListener = DiagnosticsEventsListener()

    init {
        // newBuilder keeps the inherited client's other settings, so m_client must already be set
        // by the superclass constructor when this runs.
        m_client = m_client.newBuilder().eventListenerFactory(this).build()
    }

    fun setActive(active: Boolean) {
        m_active = active
    }


    // okhttp3.EventListener.Factory
    override fun create(call: Call): EventListener {
        // Looks up the same class key that POSTDiagnosticsRequest sets in its init block; requests
        // from super.httpPOST have no such tag and get null.
        val tag: POSTDiagnosticsRequest? = call.request().tag(POSTDiagnosticsRequest::class.java)
        return if (tag != null) DIAGNOSTICS_LISTENER else EventListener.NONE
    }

    override fun httpPOST(url: String, tag: Long, data: ByteArray): NetworkRequest? {
        if (m_active)
            return POSTDiagnosticsRequest(url, tag, data)
        return super.httpPOST(url, tag, data)
    }


    inner class POSTDiagnosticsRequest(url: String?, tag: Long, data: ByteArray?) : POSTRequest(url, tag, data) {
        init {
            // Relies on the POSTRequest constructor having filled m_request_builder already; the
            // !! throws if it has not.
            val builder: Request.Builder = m_request_builder!!
            builder.tag(POSTDiagnosticsRequest::class.java, POSTDiagnosticsRequest::class.java.cast(this))
        }
    }


    /*EventListener*/
    inner class DiagnosticsEventsListener : EventListener() {
        private fun logEvent(call: Call?, message: String?) {
            Log.i("net", "*** $message");
        }

        override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
            // A null protocol is logged as the text null, because Kotlin's toString on a nullable
            // value yields that.
            logEvent(call, "connectFailed " + inetSocketAddress.toString() + " " + proxy.toString() + " " + protocol.toString() + " " + ioe.toString())
        }

        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
            logEvent(call, "connectStart " + inetSocketAddress.toString() + " proxy: " + proxy.toString())
        }

        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
            logEvent(call, "dnsEnd " + domainName + " -> " + inetAddressList.toString())
        }

        override fun dnsStart(call: Call, domainName: String) {
            logEvent(call, "dnsStart " + domainName)
        }

        override fun secureConnectEnd(call: Call, handshake: Handshake?) {
            logEvent(call, "secureConnectEnd " + handshake.toString())
        }

        override fun secureConnectStart(call: Call) {
            logEvent(call, "secureConnectStart")
        }

    } // DiagnosticsEventsListener
}
