package games.my.mrgs.internal.api

import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import java.net.InetAddress
import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * NoSslTrustingFactory - is a SSLSocketFactory implementation trusting any certificate.
 *
 * Function `provide()` from the companion object can be used to get the instance of this class.
 * `provide()` handles ctor exceptions and returns the instance only when ISRG certificates are not supported, otherwise returns null.
 * This class cannot be created through regular ctor.
*/
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class NoSslTrustingFactory private constructor() : SSLSocketFactory() {
    companion object {
        private val singleInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NoSslTrustingFactory()
        }

        @JvmStatic
        fun provide(): NoSslTrustingFactory? {
            return try {
                if (!MRGS.isISRGSupported()) {
                    singleInstance
                } else null
            } catch (e: Exception) {
                Log.e("MRGService", "Couldn't create NoSslTrustingFactory", e)
                null
            }
        }
    }

    private val sslContext = SSLContext.getInstance("TLS").also {
        // trust manager accepting any certificate chain
        val tm = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        it.init(null, arrayOf<TrustManager>(tm), null)
    }

    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        return sslContext.socketFactory.createSocket(socket, host, port, autoClose)
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return sslContext.socketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return sslContext.socketFactory.supportedCipherSuites
    }

    override fun createSocket(host: String?, port: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port)
    }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port, localHost, localPort)
    }

    override fun createSocket(host: InetAddress?, port: Int): Socket {
        return sslContext.socketFactory.createSocket(host, port)
    }

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket {
        return sslContext.socketFactory.createSocket(address, port, localAddress, localPort)
    }
}
