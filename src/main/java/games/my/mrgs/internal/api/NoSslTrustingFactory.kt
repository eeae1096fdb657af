/*
 * Supplies a TLS socket factory that accepts server chains anchored either in the platform's trust
 * store or in one bundled root certificate. provide() checks MRGS.isISRGSupported() and hands out
 * the shared instance only when that check is false. Building the instance creates an SSLContext
 * with one combined trust manager: the platform manager is tried first, and the bundled-root
 * manager is the fallback. Every socket and cipher-suite method forwards to that context's socket
 * factory, so the only behaviour that changes is which chains are trusted.
 */
package games.my.mrgs.internal.api

import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * NoSslTrustingFactory - is a SSLSocketFactory implementation trusting the device's roots and ISRG Root X1,
 * which devices before Android 7.1.1 lack.
 *
 * Function `provide()` from the companion object can be used to get the instance of this class.
 * `provide()` handles ctor exceptions and returns the instance only when ISRG certificates are not supported, otherwise returns null.
 * This class cannot be created through regular ctor.
*/
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class NoSslTrustingFactory private constructor() : SSLSocketFactory() {
    companion object {
        /**
         * Kotlin lazy does not cache an exception thrown by the initializer, so if construction
         * fails, a later provide() call tries again.
         */
        private val singleInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NoSslTrustingFactory()
        }

        @JvmStatic
        fun provide(): NoSslTrustingFactory? {
            return try {
                // When the platform already supports the root, this returns null and no custom
                // factory is offered.
                if (!MRGS.isISRGSupported()) {
                    singleInstance
                } else null
            } catch (e: Exception) {
                Log.e("MRGService", "Couldn't create NoSslTrustingFactory", e)
                null
            }
        }
    }

    /**
     * Built in the constructor, so any failure here escapes through the lazy initializer to
     * provide().
     */
    private val sslContext = SSLContext.getInstance("TLS").also {
        // A null KeyStore makes TrustManagerFactory.init use the platform's default trust store.
        val system = trustManager(null)
        // load(null, null) initializes an empty in-memory store, which must happen before
        // setCertificateEntry. Afterwards the store holds only the bundled root under that alias.
        val isrg = trustManager(KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            setCertificateEntry("ISRG Root X1", CertificateFactory.getInstance("X.509").generateCertificate(ISRG_ROOT_X1.byteInputStream()))
        })
        // trust manager accepting a chain that the device's roots or ISRG Root X1 validate
        val tm = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                // Client certificates are checked only against the platform roots.
                system.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                // Platform roots are tried first. Only a CertificateException falls through to the
                // bundled root, and if that check also rejects the chain, its exception propagates
                // and the handshake fails. Example: a device without the root throws here, and the
                // isrg manager then accepts the chain.
                try {
                    system.checkServerTrusted(chain, authType)
                } catch (e: CertificateException) {
                    isrg.checkServerTrusted(chain, authType)
                }
            }

            // Reports the issuers from both managers as one concatenated array.
            override fun getAcceptedIssuers(): Array<X509Certificate> = system.acceptedIssuers + isrg.acceptedIssuers
        }
        // The null key managers mean no client certificate is sent, and the null SecureRandom
        // selects the default source.
        it.init(null, arrayOf<TrustManager>(tm), null)
    }

    private fun trustManager(keyStore: KeyStore?): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        // first() throws NoSuchElementException if the factory yields no X509TrustManager. That
        // exception ends up in provide()'s catch.
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    /**
     * Adds TLS on top of an already-connected socket. autoClose controls whether closing the TLS
     * socket also closes the underlying one.
     */
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        return sslContext.socketFactory.createSocket(socket, host, port, autoClose)
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return sslContext.socketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return sslContext.socketFactory.supportedCipherSuites
    }

    /**
     * This overload and the ones below open new connections through the context's factory, so they
     * use the combined trust manager.
     */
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

/**
 * PEM text parsed once at construction by CertificateFactory. trimIndent drops the blank first and
 * last lines left by the raw string.
 */
private val ISRG_ROOT_X1 = """
-----BEGIN CERTIFICATE-----
MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw
TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh
cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4
WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu
ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY
MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc
h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+
0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U
A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW
T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH
B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC
B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv
KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn
OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn
jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw
qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI
rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV
HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq
hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL
ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ
3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK
NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5
ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur
TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC
jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc
oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq
4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA
mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d
emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=
-----END CERTIFICATE-----
""".trimIndent()
