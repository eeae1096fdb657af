/*
 * Wraps one ad WebView in a value chosen by type. Branch 0 builds a fresh FrameLayout on every
 * call, so each invocation returns a new container around the same WebView.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.ui.platform.i0_2

/**
 * Function over the ad [WebView] whose behaviour is chosen by [type].
 *
 * @param bridge The WebView used by both branches.
 * @param type `0` wraps [bridge] in a [FrameLayout] built for the given [Context]; any other value returns
 * the disposable-effect result for [bridge].
 */
class WebViewLambda(
    @JvmField val bridge: WebView,
    @JvmField val type: Int,
) : (Any?) -> Any? {
    /**
     * Runs the branch selected by [type].
     *
     * @param input The [Context] for branch `0`, the effect scope otherwise.
     */
    override fun invoke(input: Any?): Any? = when (type) {
        0 -> {
            // Any input that is not a Context throws ClassCastException.
            val context = input as Context

            val container = FrameLayout(context)

            bridge.setBackgroundColor(android.graphics.Color.TRANSPARENT)

            bridge.visibility = View.VISIBLE

            // Android's addView throws IllegalStateException if the WebView still has a parent, so
            // a second branch-0 call needs the WebView detached first.
            container.addView(bridge, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            container
        }
        else -> i0_2(bridge, 1)
    }
}
