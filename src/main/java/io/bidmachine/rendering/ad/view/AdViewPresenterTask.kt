/*
 * Moves an AdView between its host layout and an expanded activity. Kind 1 saves the current
 * parent and layout params in the view's handler and launches ExpandActivity. Kind 0 returns the
 * view to that saved parent and notifies the controller's listener. Any other kind empties the
 * content container and the view. run schedules the task, perform does the work, and failures are
 * logged.
 */
package io.bidmachine.rendering.ad.view

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import intents.IntentFactory
import io.bidmachine.ExpandedViewRegistry
import io.bidmachine.media3.exoplayer.source.i0_2
import io.bidmachine.rendering.internal.ElementCallback
import io.bidmachine.util.MainThreadUtils
import io.bidmachine.util.StorageUtils
import io.bidmachine.util.ViewUtils
import logging.ErrorLogger
import scheduling.TaskScheduler
import java.lang.ref.WeakReference

/*
  Expand/collapse handling
*/
class AdViewPresenterTask(
    val owner: AdView,
    val kind: Int,
) : ElementCallback {
    override fun onFailure(e: Throwable) {
        ErrorLogger.error(e)
    }

    override fun run() {
        TaskScheduler.submit(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun perform() {
        when (kind) {
            0 -> {
                // The parent is held weakly, so a collected parent means no reattach. Either way,
                // the saved parent and params are cleared so a later collapse cannot reuse them.
                owner.handler.let { state ->

                    // Try to attach to direct parent container
                    val parentReference: WeakReference<ViewGroup>? =
                        state.primary as WeakReference<ViewGroup>?
                    parentReference?.get()?.let { parent ->
                        val layoutParams: ViewGroup.LayoutParams? =
                            state.secondary as ViewGroup.LayoutParams?
                        try {
                            // Detaching first matters because addView throws when the child still
                            // has a parent. Reattach failures are swallowed so the cleanup below
                            // still runs.
                            StorageUtils.detach(owner)
                            if (layoutParams != null) {
                                // Index -1 appends the view as the last child.
                                parent.addView(owner, -1, layoutParams)
                            } else {
                                parent.addView(owner, -1)
                            }
                        } catch (ignored: Throwable) {
                        }
                    }
                    (state.primary as WeakReference<*>?)?.clear()
                    state.primary = null
                    state.secondary = null
                }
                val controller = owner.controller
                ErrorLogger.debug(controller.tag, "onCollapsed", false)
                ViewUtils.safeInvoke(controller.listener, i0_2(17))
            }
            1 -> {
                owner.handler.let { state ->
                    val parent: ViewGroup? = owner.parent as? ViewGroup
                    // Without a parent nothing is saved, so a later collapse has nowhere to return
                    // the view.
                    if (parent != null) {
                        state.primary = WeakReference(parent)
                        state.secondary = owner.layoutParams
                        parent.indexOfChild(owner)
                    }
                    // If registering the view or starting the activity fails, the view is released
                    // and a collapse task is posted to the main thread to restore it.
                    try {
                        ExpandedViewRegistry.view = WeakReference(owner)
                        safedkStartActivity(
                            owner.context,
                            IntentFactory.createIntent(owner.context, ExpandActivity::class.java),
                        )
                    } catch (t: Throwable) {
                        owner.release()
                        MainThreadUtils.post(
                            AdViewPresenterTask(owner, 0),
                        )
                    }
                }
            }
            else -> owner.contentContainer.let { contentContainer ->
                contentContainer.removeAllViews()
                owner.removeAllViews()
            }
        }
    }

    companion object {
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "io.bidmachine")
            context.startActivity(intent)
        }
    }
}
