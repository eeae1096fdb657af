/*
 * Provides three composable screens that place the ad WebView in a full-size box. The plain screen
 * and the MRAID container both get their WebView view from an external renderer and share one
 * remembered canClose, created from position == 0, which both the renderer path and the back
 * handler receive through CloseButtonLambda. renderAdContainer instead draws the WebView directly,
 * with an optional countdown close button and an action button. Each function computes change bits
 * from its arguments and can skip its body. It always ends by storing a restart lambda, holding
 * the same arguments and the caller's changed value, in the scope returned by r().
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview

import android.app.Activity
import android.webkit.WebView
import androidx.compose.ui.platform.c1_2
import androidx.compose.ui.platform.e2_2
import androidx.compose.ui.platform.j2_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdSettings
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ActivityWindowEffect
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.AdCloseCountdownButton
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ComposeActionConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.MraidEndCard
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.CloseCountdown
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.AdUiState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.AdViewModel
import hg.b1_2
import hg.t0_2
import j0.a2_2
import j0.e0_2
import j0.k1_2
import j0.q1_2
import j0.w0_2
import j0.x_2
import j0.y_2
import j0.z0_2
import m1.n_2
import z.l0_2
import z.p_2
import z0.a0_2
import z0.q_2

/** Dp value handed to the ad WebView renderer. */
@JvmField
val cornerRadius = 12f

/**
 * Renders a WebView ad screen.
 *
 * A full-size black box holds the view built by [adWebViewRenderer] and a back handler; the ad can be
 * closed right away when [position] is 0.
 *
 * @param activity The parent Activity.
 * @param webView The WebView instance that displays the ad.
 * @param position Value that decides whether the ad can be closed right away.
 * @param onButtonRendered Callback handed to the renderer.
 * @param onClose Callback when the ad is closed.
 * @param adWebViewRenderer Builds the view holding the WebView.
 * @param settings Optional settings handed to the renderer.
 */
fun renderWebViewScreen(
    activity: Activity,
    webView: WebView,
    position: Int,
    onButtonRendered: Function1<*, *>,
    onClose: Function0<*>,
    adWebViewRenderer: uf.j_2,
    settings: AdSettings?,
    composer: j0.j_2,
    changed: Int,
) {
    // The cast requires composer to be an x_2; any other j0.j_2 throws ClassCastException.
    val composerImpl = composer as x_2
    composerImpl.S(-1336318846)
    // Each parameter adds one of two bits: the higher value (4, 32, 256, 2048, 16384, 131072,
    // 1048576) when its e or c call returns true, the lower value (2, 16, 128, 1024, 8192, 65536,
    // 524288) otherwise. For example, with changed = 0 and only c(position) true, dirty =
    // 2+16+256+1024+8192+65536+524288.
    val dirty = changed or
        (if (composerImpl.e(activity)) 4 else 2) or
        (if (composerImpl.e(webView)) 32 else 16) or
        (if (composerImpl.c(position)) 256 else 128) or
        (if (composerImpl.e(onButtonRendered)) 2048 else 1024) or
        (if (composerImpl.e(onClose)) 16384 else 8192) or
        (if (composerImpl.e(adWebViewRenderer)) 131072 else 65536) or
        (if (composerImpl.e(settings)) 1048576 else 524288)
    // 0x92493 is 599187 and the target 599186 is 0x92492, so skipping needs bit 0 clear, bits 1,
    // 4, 7, 10, 13, 16 and 19 set, and w() returning true. In the example above, bit 7 (128) is
    // missing because position took 256, so the full body runs.
    if ((0x92493 and dirty) == 599186 && composerImpl.w()) {
        composerImpl.L()
    } else {
        y_2.a
        // The box modifier starts from u0.j_2.a rather than from any parameter, so the caller has
        // no way to restyle this screen.
        val modifier: u0.l_2 = tb.b_2.H(l0_2.a(u0.j_2.a), q_2.c, a0_2.a)
        composerImpl.R(733328855)
        val measurePolicy: n_2 = z.n_2.c(u0.a_2.a, false, composerImpl)
        composerImpl.R(-1323940314)
        val density = composerImpl.i(c1_2.e) as f2.b_2
        val layoutDirection = composerImpl.i(c1_2.k) as f2.j_2
        val viewConfiguration = composerImpl.i(c1_2.o) as j2_2
        val nodeFactory: o1.d_2 = o1.b_2.b
        val boxContent: q0.e = q6.i_2.A(modifier)
        composerImpl.T()
        if (composerImpl.K) {
            composerImpl.j(nodeFactory)
        } else {
            composerImpl.d0()
        }
        composerImpl.x = false
        e0_2.D(composerImpl, measurePolicy, o1.b_2.e)
        e0_2.D(composerImpl, density, o1.b_2.d)
        e0_2.D(composerImpl, layoutDirection, o1.b_2.f)
        e0_2.D(composerImpl, viewConfiguration, o1.b_2.g)
        composerImpl.o()
        boxContent.invoke(q1_2(composerImpl), composerImpl, 0)
        composerImpl.R(2058660585)
        composerImpl.R(-2137368960)
        composerImpl.R(1609892771)
        val positionChanged = composerImpl.c(position)
        var rememberedCanClose = composerImpl.y()
        val empty: w0_2 = j0.i_2.a
        // canClose is rebuilt only when c(position) is true or y() returned the empty marker.
        // b1_2.c receives position == 0, so position 0 gives true and 5 gives false. Otherwise the
        // same object is reused, and the renderer and the back handler below receive that one
        // instance.
        if (positionChanged || rememberedCanClose === empty) {
            rememberedCanClose = b1_2.c(position == 0)
            composerImpl.b0(rememberedCanClose)
        }
        val canClose = rememberedCanClose as t0_2
        composerImpl.p(false)
        composerImpl.R(1609900314)
        // canClose is one of the factory's inputs, so a new canClose from the step above also
        // forces a new WebViewRenderLambda.
        val factoryInputsChanged = composerImpl.e(adWebViewRenderer) or
            composerImpl.e(webView) or
            composerImpl.c(position) or
            composerImpl.e(canClose) or
            composerImpl.e(onButtonRendered) or
            composerImpl.e(onClose) or
            composerImpl.e(settings)
        var rememberedFactory = composerImpl.y()
        if (factoryInputsChanged || rememberedFactory === empty) {
            // Type 0 means the renderer is always called with close type 1 and the false flag.
            val factory = WebViewRenderLambda(adWebViewRenderer, webView, position, canClose, onButtonRendered, settings, onClose, 0)
            composerImpl.b0(factory)
            rememberedFactory = factory
        }
        val viewFactory = rememberedFactory as Function1<*, *>
        composerImpl.p(false)
        l4.i_2.a(viewFactory, null, null, composerImpl, 0, 6)
        composerImpl.R(1609912856)
        // The back callback is CloseButtonLambda type 0 over the same canClose and onClose; it is
        // rebuilt when either of them changes.
        val backInputsChanged = composerImpl.e(canClose) or composerImpl.e(onClose)
        var rememberedOnBack = composerImpl.y()
        if (backInputsChanged || rememberedOnBack === empty) {
            rememberedOnBack = CloseButtonLambda(canClose, onClose, 0)
            composerImpl.b0(rememberedOnBack)
        }
        val onBack = rememberedOnBack as Function0<*>
        composerImpl.p(false)
        tb.b_2.D(false, onBack, composerImpl, 0)
        // Masking with 0xe passes only activity's bits (2 or 4) on to ActivityWindowEffect.setUp.
        ActivityWindowEffect.setUp(activity, composerImpl, dirty and 0xe)
        composerImpl.p(false)
        composerImpl.p(false)
        composerImpl.p(true)
        composerImpl.p(false)
        composerImpl.p(false)
    }
    // Runs on both the skipped and the full path; when r() returns null, no restart lambda is
    // stored.
    val scope: k1_2? = composerImpl.r()
    if (scope != null) {
        // The lambda keeps the caller's changed rather than dirty, so a later call recomputes
        // every bit from its arguments.
        scope.d = WebViewScreenRestartLambda(activity, webView, position, onButtonRendered, onClose, adWebViewRenderer, settings, changed)
    }
}

/**
 * Renders an MRAID ad container screen.
 *
 * A full-size black box tagged "MraidAdContainerScreen" shows the WebView content for the state of
 * [adViewModel], the end card UI on top of it and a back handler.
 *
 * @param activity The parent Activity.
 * @param adViewModel ViewModel whose state drives the screen.
 * @param webView The WebView instance used for MRAID ad creatives.
 * @param position Value that decides whether the ad can be closed right away.
 * @param onButtonRendered Callback handed to the renderer.
 * @param onClose Callback when the ad is closed.
 * @param adWebViewRenderer Builds the view holding the WebView.
 * @param settings Optional settings handed to the renderer.
 */
fun renderMraidAdContainer(
    activity: Activity,
    adViewModel: AdViewModel,
    webView: WebView,
    position: Int,
    onButtonRendered: Function1<*, *>,
    onClose: Function0<*>,
    adWebViewRenderer: uf.j_2,
    settings: AdSettings?,
    mraidEndCardUi: uf.a_2?,
    vastEndCardUi: uf.a_2?,
    composer: j0.j_2,
    changed: Int,
) {
    val composerImpl = composer as x_2
    composerImpl.S(-476084514)
    // Uses the same two-value scheme as the plain screen, with fields running up to vastEndCardUi
    // at 268435456 or 536870912.
    val dirty = changed or
        (if (composerImpl.e(activity)) 4 else 2) or
        (if (composerImpl.e(adViewModel)) 32 else 16) or
        (if (composerImpl.e(webView)) 256 else 128) or
        (if (composerImpl.c(position)) 2048 else 1024) or
        (if (composerImpl.e(onClose)) 131072 else 65536) or
        (if (composerImpl.e(adWebViewRenderer)) 1048576 else 524288) or
        (if (composerImpl.e(settings)) 8388608 else 4194304) or
        (if (composerImpl.e(mraidEndCardUi)) 67108864 else 33554432) or
        (if (composerImpl.e(vastEndCardUi)) 536870912 else 268435456)
    // 0x12492493 is 306783379 and the target is 0x12492492. Skipping therefore needs bit 0 clear,
    // w() true and every masked field at its lower value; for instance, settings must have
    // contributed 4194304, not 8388608.
    if ((0x12492493 and dirty) == 306783378 && composerImpl.w()) {
        composerImpl.L()
    } else {
        y_2.a
        val background: u0.l_2 = tb.b_2.H(l0_2.a(u0.j_2.a), q_2.c, a0_2.a)
        val modifier: u0.l_2 = a7.j_2.S(background, false, e2_2("MraidAdContainerScreen", 0))
        composerImpl.R(733328855)
        val measurePolicy: n_2 = z.n_2.c(u0.a_2.a, false, composerImpl)
        composerImpl.R(-1323940314)
        val density = composerImpl.i(c1_2.e) as f2.b_2
        val layoutDirection = composerImpl.i(c1_2.k) as f2.j_2
        val viewConfiguration = composerImpl.i(c1_2.o) as j2_2
        val nodeFactory: o1.d_2 = o1.b_2.b
        val boxContent: q0.e = q6.i_2.A(modifier)
        composerImpl.T()
        if (composerImpl.K) {
            composerImpl.j(nodeFactory)
        } else {
            composerImpl.d0()
        }
        composerImpl.x = false
        e0_2.D(composerImpl, measurePolicy, o1.b_2.e)
        e0_2.D(composerImpl, density, o1.b_2.d)
        e0_2.D(composerImpl, layoutDirection, o1.b_2.f)
        e0_2.D(composerImpl, viewConfiguration, o1.b_2.g)
        composerImpl.o()
        boxContent.invoke(q1_2(composerImpl), composerImpl, 0)
        composerImpl.R(2058660585)
        composerImpl.R(-2137368960)
        composerImpl.R(1204536538)
        val positionChanged = composerImpl.c(position)
        var rememberedCanClose = composerImpl.y()
        val empty: w0_2 = j0.i_2.a
        if (positionChanged || rememberedCanClose === empty) {
            // As in the plain screen, position 0 makes canClose start true and any other position
            // makes it start false. It is reused until c(position) reports a change.
            rememberedCanClose = b1_2.c(position == 0)
            composerImpl.b0(rememberedCanClose)
        }
        val canClose = rememberedCanClose as t0_2
        composerImpl.p(false)
        // The value of adUiState is cast to AdUiState at both uses below, so a value of another
        // type throws ClassCastException.
        val adUiState: a2_2 = e0_2.s(adViewModel.uiState, composerImpl)
        // MraidContentLambda gets the same renderer inputs and canClose that the plain screen
        // gives its factory, so both screens hand identical close state to the renderer.
        z6.d_2.a(
            adUiState.value as AdUiState,
            null,
            null,
            com.facebook.appevents.k_2.j(
                composerImpl,
                1684775380,
                MraidContentLambda(adWebViewRenderer, webView, position, canClose, onButtonRendered, onClose, settings),
            ),
            composerImpl,
            3072,
            6,
        )
        val currentState = adUiState.value as AdUiState
        // The last argument remaps bits. adViewModel's 16/32 stay inside 0x70. vastEndCardUi's
        // bits 28-29 shift down 18 into 0x1c00, e.g. 268435456 >> 18 = 1024. mraidEndCardUi's bits
        // 25-26 shift down 12 into 0xe000, e.g. 33554432 >> 12 = 8192. Then 6 is added.
        MraidEndCard.render(
            p_2.a,
            adViewModel,
            currentState,
            vastEndCardUi,
            mraidEndCardUi,
            composerImpl,
            (dirty and 0x70) or 6 or ((dirty shr 18) and 0x1c00) or ((dirty shr 12) and 0xe000),
        )
        composerImpl.R(1204592495)
        val backInputsChanged = composerImpl.e(canClose) or composerImpl.e(onClose)
        var rememberedOnBack = composerImpl.y()
        if (backInputsChanged || rememberedOnBack === empty) {
            // Back uses CloseButtonLambda type 2 here, where the plain screen uses type 0.
            rememberedOnBack = CloseButtonLambda(canClose, onClose, 2)
            composerImpl.b0(rememberedOnBack)
        }
        val onBack = rememberedOnBack as Function0<*>
        composerImpl.p(false)
        tb.b_2.D(false, onBack, composerImpl, 0)
        ActivityWindowEffect.setUp(activity, composerImpl, dirty and 0xe)
        composerImpl.p(false)
        composerImpl.p(false)
        composerImpl.p(true)
        composerImpl.p(false)
        composerImpl.p(false)
    }
    val scope: k1_2? = composerImpl.r()
    if (scope != null) {
        // As in the plain screen, the restart lambda stores changed, not dirty, along with all ten
        // arguments.
        scope.d = MraidAdContainerRestartLambda(
            activity,
            adViewModel,
            webView,
            position,
            onButtonRendered,
            onClose,
            adWebViewRenderer,
            settings,
            mraidEndCardUi,
            vastEndCardUi,
            changed,
        )
    }
}

/**
 * Ad container that shows the WebView on a background and, when [closeImage] is set, a countdown close button.
 *
 * The passed [modifier] is only kept for skipped recompositions; otherwise the default modifier is used.
 *
 * @param webView The WebView showing the ad.
 * @param position Countdown start for the close button; negative values count as 0.
 * @param canClose State read and toggled by the close button.
 * @param onButtonRendered Callback handed to the close button and the action button.
 * @param onClose Callback when the ad is dismissed.
 * @param modifier Modifier for the outer ad container box.
 * @param backgroundColor Background color for the ad container.
 * @param closeImage Close button content; no close button is shown when null.
 * @param settings Optional settings handed to the WebView.
 * @param contentPadding Padding of the top-end action button.
 * @param enableBack Flag handed to the close button.
 */
fun renderAdContainer(
    webView: WebView,
    position: Int,
    canClose: z0_2,
    onButtonRendered: Function1<*, *>,
    onClose: Function0<*>,
    modifier: u0.l_2,
    backgroundColor: Long,
    closeImage: uf.a_2?,
    settings: AdSettings?,
    contentPadding: Float,
    enableBack: Boolean,
    composer: j0.j_2,
    changed: Int,
) {
    val composerImpl = composer as x_2
    composerImpl.S(-1592744116)
    val dirty = changed or
        (if (composerImpl.e(webView)) 4 else 2) or
        (if (composerImpl.c(position)) 32 else 16) or
        (if (composerImpl.e(onButtonRendered)) 2048 else 1024) or
        (if (composerImpl.e(onClose)) 16384 else 8192) or
        // Both modifier bits, 65536 and 131072, are always set, whatever modifier is passed.
        0x30000 or
        (if (composerImpl.d(backgroundColor)) 1048576 else 524288) or
        (if (composerImpl.e(closeImage)) 8388608 else 4194304) or
        (if (composerImpl.e(settings)) 67108864 else 33554432) or
        (if (composerImpl.b(contentPadding)) 536870912 else 268435456)
    // enableBack's bits go into a second word, dirty1: 4 when f(enableBack) is true, 2 otherwise.
    var dirty1 = 4
    if (!composerImpl.f(enableBack)) {
        dirty1 = 2
    }
    val usedModifier: u0.l_2
    // Skipping needs the 0x12492492 pattern, dirty1 at 2 and w() true. The constant 0x30000 always
    // sets bit 16, which the pattern requires, and bit 17, which the mask ignores, so the modifier
    // never blocks a skip.
    if ((dirty and 0x12492493) == 306783378 && (dirty1 and 3) == 2 && composerImpl.w()) {
        composerImpl.L()
        usedModifier = modifier
    } else {
        composerImpl.N()
        val defaultModifier = u0.j_2.a
        // When bit 0 of changed is set and v() returns false, the passed modifier is kept. In
        // every other full run it is replaced by u0.j_2.a, and the replacement is what reaches the
        // restart lambda.
        if ((changed and 1) != 0 && !composerImpl.v()) {
            composerImpl.L()
            usedModifier = modifier
        } else {
            usedModifier = defaultModifier
        }
        composerImpl.q()
        y_2.a
        // The box combines usedModifier with backgroundColor, where the screens above use q_2.c.
        val boxModifier: u0.l_2 = tb.b_2.H(l0_2.a(usedModifier), backgroundColor, a0_2.a)
        composerImpl.R(733328855)
        val measurePolicy: n_2 = z.n_2.c(u0.a_2.a, false, composerImpl)
        composerImpl.R(-1323940314)
        val density = composerImpl.i(c1_2.e) as f2.b_2
        val layoutDirection = composerImpl.i(c1_2.k) as f2.j_2
        val viewConfiguration = composerImpl.i(c1_2.o) as j2_2
        val nodeFactory: o1.d_2 = o1.b_2.b
        val boxContent: q0.e = q6.i_2.A(boxModifier)
        composerImpl.T()
        if (composerImpl.K) {
            composerImpl.j(nodeFactory)
        } else {
            composerImpl.d0()
        }
        composerImpl.x = false
        e0_2.D(composerImpl, measurePolicy, o1.b_2.e)
        e0_2.D(composerImpl, density, o1.b_2.d)
        e0_2.D(composerImpl, layoutDirection, o1.b_2.f)
        e0_2.D(composerImpl, viewConfiguration, o1.b_2.g)
        composerImpl.o()
        boxContent.invoke(q1_2(composerImpl), composerImpl, 0)
        composerImpl.R(2058660585)
        composerImpl.R(-2137368960)
        // The WebView gets defaultModifier, not usedModifier, so only the outer box follows the
        // caller's modifier. The last argument keeps webView's bits (0xe), adds 0x30 and moves
        // settings' bits 25-26 down 18 into 0x380, e.g. 33554432 >> 18 = 128.
        io.bidmachine.c1_2.d(webView, l0_2.a(defaultModifier), settings, composerImpl, (dirty and 0xe) or 0x30 or ((dirty shr 18) and 0x380))
        composerImpl.R(-1422949219)
        val boxScope = p_2.a
        // With closeImage null, the countdown, its toggle and the close button are all left out;
        // the action button below is still created.
        if (closeImage != null) {
            composerImpl.R(1485611125)
            val positionChanged = composerImpl.c(position)
            var rememberedCountdown = composerImpl.y()
            val empty: w0_2 = j0.i_2.a
            if (positionChanged || rememberedCountdown === empty) {
                // Negative start values are clamped to 0.
                val seconds = if (position < 0) 0 else position
                // For position 7 the countdown is built from ef.a0_2(7), and for -3 from
                // ef.a0_2(0). It is rebuilt only when c(position) reports a change or the slot is
                // empty, so an unchanged position keeps the same CloseCountdown object.
                rememberedCountdown = CloseCountdown(ef.a0_2(seconds))
                composerImpl.b0(rememberedCountdown)
            }
            val countdown = rememberedCountdown as CloseCountdown
            composerImpl.p(false)
            // canClose.value is read and cast on every full run that has a closeImage; a
            // non-Boolean value throws ClassCastException.
            val canCloseValue = canClose.value as Boolean
            composerImpl.R(1485623865)
            val canCloseChanged = composerImpl.e(canClose)
            var rememberedToggle = composerImpl.y()
            if (canCloseChanged || rememberedToggle === empty) {
                // MutableStateLambda type 0 is remembered per canClose and handed to the button as
                // its toggle callback.
                rememberedToggle = MutableStateLambda(canClose, 0)
                composerImpl.b0(rememberedToggle)
            }
            val onToggleCloseButton = rememberedToggle as Function0<*>
            composerImpl.p(false)
            // The last argument moves onClose's bits 13-14 up 3 to bits 16-17 (8192 << 3 = 65536).
            // It moves onButtonRendered's bits 10-11 up 9 to bits 19-20, and dirty1's 2 or 4 up 24
            // to bits 25-26 (4 << 24 = 67108864). Then 0x186 is added.
            AdCloseCountdownButton.render(
                boxScope,
                countdown,
                true,
                canCloseValue,
                onToggleCloseButton,
                onClose,
                onButtonRendered,
                closeImage,
                enableBack,
                composerImpl,
                ((dirty shl 3) and 0x70000) or 0x186 or ((dirty shl 9) and 0x380000) or ((dirty1 shl 24) and 0xe000000),
            )
        }
        composerImpl.p(false)
        // The action button is built from defaultModifier and contentPadding, never from
        // usedModifier. Its invoke takes onButtonRendered's bits shifted down 6 into 0x70 (1024 >>
        // 6 = 16), plus 6.
        ComposeActionConfig.create(
            z4.e.D(boxScope.a(defaultModifier, u0.a_2.g), contentPadding),
            null,
            null,
            null,
            composerImpl,
            0,
            14,
        ).invoke(boxScope, onButtonRendered, composerImpl, ((dirty shr 6) and 0x70) or 6)
        mc.d_2.r(composerImpl, false, false, true, false)
        composerImpl.p(false)
    }
    // Reached from both paths; the usedModifier stored here is the default one whenever the full
    // run replaced the caller's.
    val scope: k1_2? = composerImpl.r()
    if (scope != null) {
        scope.d = AdContainerRestartLambda(
            webView,
            position,
            canClose,
            onButtonRendered,
            onClose,
            usedModifier,
            backgroundColor,
            closeImage,
            settings,
            contentPadding,
            enableBack,
            changed,
        )
    }
}
