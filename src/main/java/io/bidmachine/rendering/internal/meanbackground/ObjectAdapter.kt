/*
 * Funnels many unrelated listener, provider and animation interfaces into one class. Each instance
 * holds one target object in first and a kind code. Every override casts first to the type it
 * expects and forwards the call to it. The constructors pick kind and build or accept first; for
 * example, kind 20 gets a FloatSpring and kind 22 gets a content-provider client. Only the methods
 * that match the object in first can be called on an instance; the others fail at their cast. kind
 * also selects branches in onAdLoaded, onUserEarnedReward, release and the Int constructor.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import androidx.work.t_2

import coil.memory.MemoryCache

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.s_2
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

import adcache.AdCache
import ads.AdLoadListener
import ads.AdRequest
import animation.AnimVector
import animation.FloatSpec
import animation.FloatSpring
import animation.SpecProvider
import animation.VectorizedSpec
import appbar.ToolbarMenuListener
import bitmaps.BitmapUtils
import boundary.UiNodeUtils
import diagnostics.ErrorLogger as StorageErrorLogger
import disklru.DiskCache
import disklru.Entry
import disklru.SnapshotHandle
import eventstore.SchemaHelper
import events.EventListener
import factory.ValueFactory
import files.ChannelSource
import fonts.QueryWrapper
import inject.ValueProvider
import io.bidmachine.core.ErrorLogger
import io.bidmachine.media3.exoplayer.audio.q_2
import io.bidmachine.media3.exoplayer.hls.j_2
import io.bidmachine.rendering.internal.controller.ControllerListener
import io.bidmachine.rendering.internal.view.PlaceholderController
import io.bidmachine.rendering.internal.view.PlaceholderListener
import io.bidmachine.rendering.internal.view.PlaceholderViews
import io.bidmachine.rendering.internal.view.ViewActionRunnable
import io.bidmachine.rendering.model.ContentSource
import io.bidmachine.rendering.model.RenderingError
import io.bidmachine.rendering.model.RenderingEvent
import io.bidmachine.rendering.utils.TaskUtils
import io.bidmachine.util.MainThreadUtils
import io.bidmachine.util.ViewTask
import io.bidmachine.util.ViewUtils
import layout.Element
import layout.FixedElement
import layout.OffsetElement
import layout.OffsetSource
import lrucache.BitmapCache
import memorycache.CacheValue
import memorycache.StrongCache
import menu.CascadingPopup
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.PopupInfo
import menuwidget.ItemClickListener
import menuwidget.ItemHoverListener
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import springs.SpringProvider
import tasks.AdLoadTask
import tasks.CallbackRunnable

import java.io.IOException
import java.nio.channels.FileChannel
import java.util.concurrent.ConcurrentHashMap

internal open class ObjectAdapter : PlaceholderListener, ControllerListener, ValueFactory, ItemHoverListener,
    EventListener, MenuCallback, ItemClickListener, org.chromium.net.c_2, StrongCache, ChannelSource,
    AdLoadListener, OnUserEarnedRewardListener, VectorizedSpec, SpecProvider, QueryWrapper,
    OnCompleteListener<Intent> {

    // Selects which of the combined behaviours this instance provides
    val kind: Int
    /**
     * Only the constructors assign this. It stays null for kind 26 and can be null for kind 22
     * when no provider client is available.
     */
    var first: Any? = null

    constructor(first: Any?, kind: Int) {
        this.kind = kind
        this.first = first
    }

    private fun noOp() {}

    override fun getDurationNanos(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): Long {
        // Kind 21 instances hold an s_2 here. This and the other animation overrides pass their
        // arguments to it unchanged.
        return (first as s_2).a(initialValue, targetValue, initialVelocity)
    }

    override fun onPlaceholderClosed() {
        // Logs the owner under a close label, then hands ViewActionRunnable with code 0 to the
        // main thread.
        val controller = first as PlaceholderController
        StorageErrorLogger.log(controller.owner, "notifyPlaceholderClosed", false)
        TaskUtils.runOnMainThread(
            ViewActionRunnable(controller, 0)
        )
    }

    override fun onReady() {}

    override fun close() {
        (first as ContentProviderClient?)?.close()
    }

    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        // The factory result goes through UiNodeUtils.castToSuppLibClass with the target interface
        // before the Kotlin cast, and getStatics and getWebkitToCompatConverter follow the same
        // pattern.
        return UiNodeUtils.castToSuppLibClass(
            WebViewProviderBoundaryInterface::class.java,
            (first as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface
    }

    override fun onDestroy() {
        // Posts ViewTask with code 1 through MainThreadUtils, then detaches the container and
        // image view from their parents directly on the calling thread.
        val views = (first as PlaceholderController).views
        MainThreadUtils.post(ViewTask(views, 1))
        ViewUtils.removeFromParent(views.container)
        ViewUtils.removeFromParent(views.imageView)
    }

    override fun onPlaceholderDismissed() {
        // Same steps and the same logged label as onPlaceholderClosed, so a dismiss and a close
        // reach the same runnable.
        val controller = first as PlaceholderController
        StorageErrorLogger.log(controller.owner, "notifyPlaceholderClosed", false)
        TaskUtils.runOnMainThread(
            ViewActionRunnable(controller, 0)
        )
    }

    override fun getValueFromVelocity(
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        return (first as s_2).f(initialValue, targetValue, initialVelocity)
    }

    override fun onStop() {}

    override fun get(): Any {
        // Each call builds a new SchemaHelper from the Context that the wrapped ValueProvider
        // returns, the fixed database name and the current schema version.
        val context = (first as ValueProvider).get() as Context
        val version = SchemaHelper.SCHEMA_VERSION
        return SchemaHelper(context, "com.google.android.datatransport.events", version)
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return UiNodeUtils.castToSuppLibClass(
            StaticsBoundaryInterface::class.java,
            (first as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return UiNodeUtils.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (first as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface
    }

    @Throws(IOException::class)
    override fun openChannel(): FileChannel {
        val descriptor = first as ParcelFileDescriptor
        // getStatSize returns -1 when the descriptor is not a regular file. The descriptor is
        // closed before the throw so it is not left open.
        if (descriptor.statSize == -1L) {
            descriptor.close()
            throw IllegalArgumentException("Not a file: $descriptor")
        }
        // AutoCloseInputStream takes over the descriptor, and closing that stream also closes the
        // descriptor.
        return ParcelFileDescriptor.AutoCloseInputStream(descriptor).channel
    }

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        return (first as s_2).i(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    /**
     * Ignores every trim level.
     */
    override fun trimMemory(level: Int) {}

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimVector,
        targetValue: AnimVector,
        initialVelocity: AnimVector
    ): AnimVector {
        return (first as s_2).k(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun onItemHoverExit(menu: MenuModel?, item: MenuItem?) {
        (first as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun isInfinite(): Boolean {
        // The cast only checks that first is an s_2; the result is always false.
        first as s_2
        return false
    }

    override fun onItemSelected(menu: MenuModel?, item: MenuItem): Boolean {
        // With no A listener, the item is reported as not handled. Otherwise A must be an
        // ObjectAdapter that wraps a Toolbar.
        val clickListener = (first as ActionMenuView).A
        if (clickListener != null) {
            val toolbar = (clickListener as ObjectAdapter).first as Toolbar
            // Offers the item to each MenuProvider in order and stops at the first one that
            // handles it.
            val iterator = toolbar.G.b.iterator()
            var handled = false
            while (true) {
                if (!iterator.hasNext()) {
                    val itemClickListener = toolbar.I
                    handled = if (itemClickListener != null) {
                        (itemClickListener as ToolbarMenuListener).actionBar.windowCallback.onMenuItemSelected(0, item)
                    } else {
                        false
                    }
                    break
                }
                if ((iterator.next() as MenuProvider).onMenuItemSelected(item)) {
                    handled = true
                    break
                }
            }
            if (handled) {
                return true
            }
            return false
        }
        return false
    }

    override fun o(): Array<String> {
        // Passes the factory's supported-feature list through without change.
        return (first as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    override fun onAdLoaded() {
        // Kind 15 stores the loaded ad as a primaryads.CachedAd, and every other kind stores it as
        // a secondaryads.CachedAd. In both cases the entry is keyed by the request key, and
        // ConcurrentHashMap.put replaces an earlier ad under the same key.
        when (kind) {
            15 -> {
                val task = first as AdLoadTask
                @Suppress("UNCHECKED_CAST")
                ((task.store as AdCache).entries as ConcurrentHashMap<Any, Any>).put(
                    (task.request as AdRequest).key,
                    task.ad as primaryads.CachedAd
                )
            }
            else -> {
                val task = first as AdLoadTask
                @Suppress("UNCHECKED_CAST")
                ((task.store as AdCache).entries as ConcurrentHashMap<Any, Any>).put(
                    (task.request as AdRequest).key,
                    task.ad as secondaryads.CachedAd
                )
            }
        }
    }

    override fun onComplete(task: Task<Intent>) {
        val activity: Activity = first as PlayGamesAppShortcutsActivity
        // On failure the error is logged and the activity finishes without starting anything.
        if (!task.isSuccessful) {
            Log.e("PGShortcutsActivity", "Failed to access intent.", task.exception)
            activity.finish()
            return
        }
        // A successful result goes through the companion helper, which returns silently when the
        // intent is null.
        safedk_Activity_startActivityForResult(activity, task.result, 1005000000)
    }

    override fun onUserEarnedReward(item: RewardItem) {
        // The RewardItem is ignored. Kind 17 notifies the primaryads handler's listener, and any
        // other kind notifies the secondaryads one.
        when (kind) {
            17 -> (first as primaryads.RewardHandler).listener.onUserEarnedReward()
            else -> (first as secondaryads.RewardHandler).listener.onUserEarnedReward()
        }
    }

    override fun lookup(key: MemoryCache.Key): CacheValue? {
        // Always returns null, so every lookup misses.
        return null
    }

    override fun onEvent(event: RenderingEvent) {}

    override fun onItemHoverEnter(menu: MenuModel?, item: MenuItemModel?) {
        val popup = first as CascadingPopup
        val handler = popup.handler
        // A null token clears every pending callback and message, including switches scheduled for
        // other menus.
        handler.removeCallbacksAndMessages(null)
        val openMenus = popup.openMenus
        val size = openMenus.size
        var index = 0
        // Looks for the menu by identity among the open popups and leaves index at -1 when it is
        // absent, in which case nothing is scheduled.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (openMenus[index] as PopupInfo).menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        index++
        val next = if (index < openMenus.size) openMenus[index] as PopupInfo else null
        // Runs 200 ms later with the menu as its token, so onItemHoverExit for the same menu, or
        // the next hover enter, can cancel it.
        handler.postAtTime(CallbackRunnable(this, next, item, menu, 12), menu, SystemClock.uptimeMillis() + 200L)
    }

    fun applyOffset(element: Element): Element {
        // Fixed elements pass through unchanged. Any other element is wrapped with the negated
        // source offset; an offset of 12 becomes -12.
        if (element is FixedElement) {
            return element
        }
        return OffsetElement(-(first as OffsetSource).offset(), element)
    }

    fun build(): AudioAttributesImpl {
        // Needs the kind 16 Int constructor, which places an AudioAttributes.Builder in first.
        return AudioAttributesImplApi21((first as AudioAttributes.Builder).build(), 0)
    }

    @Throws(IOException::class)
    fun commitAndGet(): SnapshotHandle? {
        val editor = first as t_2
        val cache = editor.d as DiskCache
        // Holding the cache lock across c(true) and the lookup keeps other code that synchronizes
        // on the cache from running between those two steps.
        val snapshot = synchronized(cache) {
            editor.c(true)
            cache.get((editor.b as Entry).key)
        }
        // A null lookup result is returned as null and is never wrapped.
        if (snapshot != null) {
            return SnapshotHandle(snapshot)
        }
        return null
    }

    fun toBoolean(value: Any?, defaultValue: Boolean?): Boolean? {
        // The j_2 comes from the Int constructor. It must be non-null whenever value is non-null
        // and is not a Boolean.
        val converter = first as j_2?
        if (value != null) {
            // A real Boolean is returned as is, before any conversion.
            val direct = value as? Boolean
            if (direct != null) {
                return direct
            }
            val text = converter!!.G(value)
            if (text != null) {
                try {
                    // Boolean.valueOf gives true only for the text "true" in any letter case, so
                    // text such as "yes" yields false instead of defaultValue.
                    return java.lang.Boolean.valueOf(text)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    return defaultValue
                }
            }
        }
        // Reached when value is null or G returns null.
        return defaultValue
    }

    fun toFloat(value: Any?): Float? {
        val converter = first as j_2?
        if (value != null) {
            // Tries E first, then F with widening to Float, and only then parses text. For
            // example, "2.5" reaches the parse and yields 2.5f.
            val floatValue = converter!!.E(value)
            if (floatValue != null) {
                return floatValue
            }
            val intValue = converter.F(value)
            if (intValue != null) {
                return intValue.toFloat()
            }
            // asString falls back to toString, so text is null only for a null value or when
            // toString throws.
            val text = asString(value)
            if (text != null) {
                try {
                    // Text that is not a number, such as "abc", throws NumberFormatException,
                    // which is logged and turned into null.
                    return java.lang.Float.valueOf(text)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    return null
                }
            }
        }
        return null
    }

    fun asString(value: Any?): String? {
        if (value == null) {
            return null
        }
        // G is tried first; toString is the fallback, and an exception from it is logged and
        // returned as null.
        val text = (first as j_2).G(value)
        if (text != null) {
            return text
        }
        return try {
            value.toString()
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    constructor(config: ColorMatchConfig) {
        // The config is kept with kind 0, which has no branch of its own in the shown kind
        // switches.
        kind = 0
        first = config
    }

    override fun release() {
        // Only kind 1 holds PlaceholderViews. Every other kind does nothing here.
        when (kind) {
            1 -> {
                val views = first as PlaceholderViews
                ViewUtils.removeFromParent(views.container)
                val imageView = views.imageView
                // The image view is optional; it is posted with ViewTask code 1 only when present,
                // and the container is detached first.
                if (imageView != null) {
                    MainThreadUtils.post(ViewTask(imageView, 1))
                }
            }
            else -> {
            }
        }
    }

    override fun put(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<String, Any>) {
        (first as BitmapCache).set(key, bitmap, extras, BitmapUtils.allocationSize(bitmap))
    }

    override fun onClear() {
        (first as PlaceholderController).views.clear()
    }

    override fun onBrokenCreative(error: RenderingError) {
        // Logs the broken-creative label for the owner, then runs a q_2 built from code 15, the
        // controller and the error on the main thread.
        val controller = first as PlaceholderController
        StorageErrorLogger.log(controller.owner, "notifyBrokenCreativeEvent", false)
        TaskUtils.runOnMainThread(
            q_2(15, controller, error)
        )
    }

    constructor(source: ContentSource) {
        kind = 3
        first = source
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 16 gets an AudioAttributes.Builder for build(), kind 26 leaves first null, and
        // every other value gets a new j_2 for the conversion helpers.
        when (kind) {
            16 -> first = AudioAttributes.Builder()
            26 -> {
            }
            else -> first = j_2()
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        // Returns null without querying when the client is null. A RemoteException is logged and
        // also returns null.
        val client = first as ContentProviderClient? ?: return null
        return try {
            // selectionArgs fill the single placeholder in the fixed selection. The sort order and
            // cancellation signal are both null.
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    override fun onModeChange(menu: MenuModel?) {
        // Does nothing when v is null.
        val callback = (first as ActionMenuView).v
        callback?.onModeChange(menu)
    }

    override fun get(index: Int): FloatSpec {
        // Ignores index and returns the same FloatSpring for every dimension.
        return first as FloatSpring
    }

    constructor(
        context: Context,
        uri: Uri
    ) {
        kind = 22
        // acquireUnstableContentProviderClient returns null when no provider matches the uri, and
        // close and query both accept that.
        first = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    constructor(
        dampingRatio: Float,
        visibilityThreshold: AnimVector?
    ) {
        kind = 21
        // With a threshold, SpringProvider is used. Without one, a kind 20 ObjectAdapter supplies
        // one FloatSpring for every index. Either way the spec is wrapped in an s_2 for the
        // forwarding animation methods.
        val spec: VectorizedSpec = if (visibilityThreshold != null) {
            SpringProvider(dampingRatio, visibilityThreshold)
        } else {
            ObjectAdapter(dampingRatio)
        }
        first = s_2(spec)
    }

    constructor(dampingRatio: Float) {
        kind = 20
        // The spring gets the given damping ratio and a fixed second argument of 0.01f.
        first = FloatSpring(dampingRatio, 0.01f)
    }

    companion object {

        @JvmStatic
        fun safedk_Activity_startActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "io.bidmachine")
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
