/*
 * Finds the background-colored sub-rectangle of a bitmap region and drives animations and gestures
 * tied to it. findRect computes the region's mean color once, then runs concurrent edge searches:
 * two for the top and bottom, then two for the left and right that receive the found top and
 * bottom rows. Any missing edge, or a result below the minimum side size, yields null.
 * awaitAnimation and animate each hand their arguments to a host or action objects built per call.
 */
package io.bidmachine.rendering.internal.animation

import action.SuspendAction
import action.TapAction
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.lifecycle.i0_2
import animationhost.AnimationHost
import com.google.firebase.messaging.s_2
import gesture.GestureScope
import io.bidmachine.media3.common.audio.b_2
import io.bidmachine.rendering.internal.adform.AdForm
import io.bidmachine.rendering.internal.meanbackground.BackgroundColorAnalyzer
import io.bidmachine.rendering.internal.meanbackground.EdgeSide
import io.bidmachine.rendering.internal.meanbackground.LeftRightEdgeTask
import io.bidmachine.rendering.internal.meanbackground.SamplingConfig
import io.bidmachine.rendering.internal.meanbackground.TopBottomEdgeTask
import io.bidmachine.rendering.model.AnimationType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import provider.ValueProvider
import receiver.ActionReceiver
import state.MutableStateRef

internal class BackgroundRectFinder(
    private val s: s_2,
    private val bitmap: Bitmap,
    private val rect: Rect
) {

    // Top and bottom edges are searched first, then left and right edges between them.
    suspend fun findRect(scope: CoroutineScope): Rect? {
        // Every edge task runs with this context; a value of another type fails the cast with
        // ClassCastException before any work starts.
        val context = s.d as CoroutineContext
        val colorAnalyzer = s.c as BackgroundColorAnalyzer
        // The mean color is computed once and shared by all four edge tasks, so each edge is
        // judged against the same reference.
        val meanBackgroundColor = colorAnalyzer.meanColors(bitmap, rect)
        val hasAlpha = bitmap.hasAlpha()

        // awaitAll keeps launch order, so when both tasks succeed the list is [top, bottom]; if
        // either returns null, filterNotNull leaves one item and the whole search returns null.
        val topY = listOf(EdgeSide.Top, EdgeSide.Bottom)
            .map { initSide ->
                scope.async(context, block = TopBottomEdgeTask(s, initSide, rect, meanBackgroundColor, hasAlpha))
            }
            .awaitAll()
            .filterNotNull()
            .takeIf { it.size == 2 } ?: return null

        // Despite its name this holds [left, right], and it is only computed after both vertical
        // edges were found, because each task takes them as sideYs.
        val leftX = listOf(EdgeSide.Left, EdgeSide.Right)
            .map { initSide ->
                scope.async(
                    context,
                    block = LeftRightEdgeTask(
                        s = s,
                        initSide = initSide,
                        rect = rect,
                        meanBackgroundColor = meanBackgroundColor,
                        hasAlpha = hasAlpha,
                        sideYs = topY
                    )
                )
            }
            .awaitAll()
            .filterNotNull()
            .takeIf { it.size == 2 } ?: return null

        val samplingConfig = s.a as SamplingConfig
        // The minimum side size is derived from the searched region's own width and height, not
        // from the found rectangle.
        val minSideSize = samplingConfig.samplingStrategy.minSideSize(rect.width(), rect.height(), 35)
        // Edge results are used as inclusive pixel indices, so one is added to right and bottom to
        // fit Rect's exclusive ends; left 10 and right 49 give a width of 40.
        val resultRect = Rect(
            leftX.first(),
            topY.first(),
            leftX.last() + 1,
            topY.last() + 1
        )
        // For example, with a minimum of 40, a found rectangle 39 pixels wide is rejected even if
        // its height passes.
        if (resultRect.width() < minSideSize || resultRect.height() < minSideSize) {
            return null
        }
        return resultRect
    }

    suspend fun awaitAnimation(
        animationHost: AnimationHost,
        adForm: AdForm,
        animationType: AnimationType,
        enabled: Boolean,
        onStart: Runnable,
        onEnd: Runnable
    ) {
        // When the host cannot create a view, nothing is animated and neither onStart nor onEnd
        // runs.
        val animationView = animationHost.createView(adForm) ?: return
        // The form's visibility is read at call time and passed along with the caller's enabled
        // flag.
        animationHost.animate(
            animationView,
            animationType,
            enabled,
            adForm.isVisible,
            onStart,
            onEnd
        )
    }

    suspend fun animate(
        context: GestureScope,
        enabled: Boolean,
        bidderController: ValueProvider,
        clickController: MutableStateRef,
        lifecycleController: MutableStateRef,
        host: MutableStateRef
    ) {
        // Both actions share the same enabled flag; the press action gets the three controllers
        // and a null final argument.
        val onPress = SuspendAction(enabled, bidderController, clickController, lifecycleController, null)
        val onTap = TapAction(0, host, enabled)
        val actionReceiver = ActionReceiver(context)
        b_2.q(context, i0_2(actionReceiver, onPress, onTap, null, 19))
    }
}
