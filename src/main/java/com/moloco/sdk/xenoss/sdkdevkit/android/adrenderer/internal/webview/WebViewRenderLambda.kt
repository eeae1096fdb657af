/*
 * Lets a caller build the ad view lazily from a Context. Each invocation makes a new
 * CloseButtonLambda over canClose and onClose. It then calls renderer.b with every stored field,
 * the shared cornerRadius passed through f2.d_2, and a flag fixed by type. The result is cast to
 * View, so a renderer returning anything else throws ClassCastException.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.content.Context
import android.view.View
import android.webkit.WebView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdSettings
import hg.t0_2

/**
 * View factory that asks the [renderer] for the view holding the ad [webView].
 *
 * Type `0` passes `false` as the last renderer argument, any other type passes `true`.
 *
 * @property renderer Builds the view around the WebView.
 * @property webView The WebView instance to be embedded.
 * @property position Value handed to the renderer together with the WebView.
 * @property canClose State telling whether the ad can be closed.
 * @property onButtonRendered Callback handed to the renderer.
 * @property settings Settings handed to the renderer; may be null.
 * @property onClose Callback for close actions.
 * @property type The execution branch
 */
class WebViewRenderLambda(
    @JvmField val renderer: uf.j_2,
    @JvmField val webView: WebView,
    @JvmField val position: Int,
    @JvmField val canClose: t0_2,
    @JvmField val onButtonRendered: Function1<*, *>,
    @JvmField val settings: AdSettings?,
    @JvmField val onClose: Function0<*>,
    @JvmField val type: Int,
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? = when (type) {
        0 -> {
            val context = input as Context
            // Branch 0 pairs close type 1 with the false flag; renderWebViewScreen builds this
            // class with type 0, so that screen always takes this branch.
            val closeCallback = CloseButtonLambda(canClose, onClose, 1)
            renderer.b(context, webView, position, canClose, onButtonRendered, closeCallback, settings, f2.d_2(cornerRadius), false) as View
        }
        else -> {
            val context = input as Context
            // Other types pair close type 3 with the true flag, and the close callback is created
            // anew on each call.
            val closeCallback = CloseButtonLambda(canClose, onClose, 3)
            renderer.b(context, webView, position, canClose, onButtonRendered, closeCallback, settings, f2.d_2(cornerRadius), true) as View
        }
    }
}
