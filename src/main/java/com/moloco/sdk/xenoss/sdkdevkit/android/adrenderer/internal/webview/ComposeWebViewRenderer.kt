/*
 * Implements renderer b by casting its untyped arguments and returning a new ComposeView on each
 * call. The view's content is a WebViewContentLambda of type 1 that carries every argument plus
 * this renderer's timeoutMs and content.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.platform.ComposeView
import com.moloco.sdk.R
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdSettings
import hg.t0_2

/**
 * Renderer that puts the ad WebView into a [ComposeView].
 */
class ComposeWebViewRenderer(
    @JvmField val timeoutMs: Long,
    @JvmField val content: Function2<*, *, *>,
) : uf.j_2 {
    override fun b(
        context: Any,
        webView: Any,
        position: Int,
        canClose: Any,
        onButtonRendered: Any,
        onClose: Function0<*>,
        settings: Any?,
        cornerRadius: Any?,
        isFullscreen: Any,
    ): Any {
        // A Kotlin as-cast throws ClassCastException on a wrong type; only settings and
        // cornerRadius use nullable casts, so null passes through for those two alone.
        val context = context as Context
        val webView = webView as WebView
        val canClose = canClose as t0_2
        val onButtonRendered = onButtonRendered as Function1<*, *>
        val settings = settings as AdSettings?
        val cornerRadius = cornerRadius as f2.d_2?
        val isFullscreen = isFullscreen as Boolean
        return ComposeView(context).apply {
            // The fixed id lets the view be looked up by R.id.compose_view.
            id = R.id.compose_view
            setContent(
                com.facebook.appevents.k_2.k(
                    -1932677773,
                    WebViewContentLambda(canClose, webView, position, onButtonRendered, onClose, timeoutMs, content, settings, cornerRadius, isFullscreen, 1),
                    true,
                ),
            )
        }
    }
}
