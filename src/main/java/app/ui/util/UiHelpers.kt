/*
 * Gathers unrelated UI helpers: window layout flags, motion-event offsetting, event-name checks,
 * stream and reader helpers, composable functions for transitions and vector images, ad-script
 * calls and reflection on a resources cache. The composable functions share one pattern. Each
 * opens groups on the composer and folds the results of composerImpl.e into a dirty bit mask. Each
 * skips through L() when that mask and w() allow, and replaces a value from y() with a fresh
 * object passed to b0 whenever y() returns the j0.i_2.a marker. Each ends by storing a restart
 * lambda in the d field of the scope from r(). Top-level fields hold reflection handles that flush
 * fills in a fixed order (class first, then field) and the star image that getStarIcon builds on
 * its first call.
 */
package app.ui.util

import android.app.Activity
import android.graphics.ColorFilter
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import com.facebook.FacebookException
import java.io.BufferedReader
import java.io.IOException
import java.io.OutputStream
import java.io.Reader
import java.io.StringWriter
import java.lang.reflect.Field
import java.util.Locale

@JvmField
var cachedField: Field? = null

@JvmField
var cachedFieldFetched = false

/**
 * Holds the Class that flush found for the ThemedResourceCache name; stays null when that lookup
 * threw ClassNotFoundException.
 */
@JvmField
var sThemedResourceCache_class: Class<*>? = null

// Set once the class lookup has been attempted, whatever its outcome.
@JvmField
var sThemedResourceCache_classLookupFailed = false

/**
 * The mUnthemedEntries field, made accessible by flush; while it is null, flush returns before
 * reading anything.
 */
@JvmField
var sThemedResourceCache_mUnthemedEntries: Field? = null

// Set once the field lookup has been attempted, whatever its outcome.
@JvmField
var sThemedResourceCache_fieldLookupFailed = false

@JvmField
var secondCachedField: Field? = null

@JvmField
var secondCachedFieldFetched = false

/**
 * Filled by getStarIcon on its first call; any later call returns it instead of building the image
 * again.
 */
@JvmField
var starIcon: d1.e? = null

// Class against which the crash shield records failures of getRootViewOrNull.
private object UiHelpers

/**
 * Chooses one of three paths by SDK level: 35 and up calls androidx.core.view.i_2.h, 30 and up
 * calls i_2.g, and older levels edit the decor view's systemUiVisibility bits directly.
 */
fun setLayoutFullscreen(window: Window, isFullscreen: Boolean) {
    when {
        Build.VERSION.SDK_INT >= 35 -> androidx.core.view.i_2.h(window, isFullscreen)
        Build.VERSION.SDK_INT >= 30 -> androidx.core.view.i_2.g(window, isFullscreen)
        else -> {
            @Suppress("DEPRECATION")
            val decorView = window.decorView
            // Reads the current flags so only the three layout bits change and all other bits are
            // kept.
            val visibility = decorView.systemUiVisibility
            // On this path, true clears LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION and
            // LAYOUT_FULLSCREEN and false sets them; for example flags 0 with false become the OR
            // of those three.
            decorView.systemUiVisibility = if (isFullscreen) {
                visibility and (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        ).inv()
            } else {
                visibility or (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        )
            }
        }
    }
}

/**
 * Invokes [callback] with the [MotionEvent] behind [pointerEvent], after offsetting its x and y
 * coordinates by [offset].
 *
 * The offset is subtracted from the event before invoking [callback], and added back
 * after the invocation of [callback]; the original action is restored as well.
 *
 * [maskEventAction] indicates that the action of the event should be set to
 * [MotionEvent.ACTION_CANCEL] while [callback] runs.
 */
fun callWithOffsetMotionEvent(
    pointerEvent: k1.h_2,
    offset: Long,
    callback: (MotionEvent?) -> Unit,
    maskEventAction: Boolean
) {
    // Unwraps the MotionEvent through the nested c fields; a null b yields null, which
    // requireNotNull below turns into IllegalArgumentException.
    val internalEvent = pointerEvent.b
    val motionEvent = if (internalEvent != null) {
        (internalEvent.c as z4.q_2).c as MotionEvent?
    } else {
        null
    }

    requireNotNull(motionEvent) {
        "The PointerEvent receiver cannot have a null MotionEvent."
    }

    val originalAction = motionEvent.action

    if (maskEventAction) {
        motionEvent.action = MotionEvent.ACTION_CANCEL
    }

    // Shifts the event by the negated results of y0.b_2.b and y0.b_2.c on the offset, as the x and
    // y arguments in that order.
    motionEvent.offsetLocation(-y0.b_2.b(offset), -y0.b_2.c(offset))

    // The restoring steps below run only when callback returns normally, since there is no
    // try/finally.
    callback(motionEvent)

    motionEvent.offsetLocation(y0.b_2.b(offset), y0.b_2.c(offset))

    motionEvent.action = originalAction
}

/**
 * Upper bound on identifier length: 40 characters pass, 41 throw.
 */
private const val EVENT_NAME_MAX_LENGTH = 40

/**
 * Rejects empty or over-long identifiers first. It then skips the pattern check for identifiers
 * already in com.facebook.appevents.e.f, and adds an identifier to that collection only after the
 * pattern matches. Both accesses lock the collection itself, but the check and the add are
 * separate locked blocks.
 */
fun validateEventName(identifier: String) {
    if (identifier.isEmpty() || identifier.length > EVENT_NAME_MAX_LENGTH) {
        throw FacebookException(
            String.format(
                Locale.ROOT,
                "Identifier '%s' must be less than %d characters",
                identifier,
                EVENT_NAME_MAX_LENGTH
            )
        )
    }
    val validatedIdentifiers = com.facebook.appevents.e.f
    val alreadyValidated = synchronized(validatedIdentifiers) {
        validatedIdentifiers.contains(identifier)
    }
    if (alreadyValidated) {
        return
    }

    // Requires a letter, digit or underscore first, then any mix of those plus space and hyphen,
    // anchored at both ends. For example "my_event 1" passes while " event" and "-event" throw.
    val matches = Regex("^[0-9a-zA-Z_]+[0-9a-zA-Z _-]*$").containsMatchIn(identifier)
    if (!matches) {
        throw FacebookException(
            String.format(
                "Skipping event named '%s' due to illegal name - must be " +
                        "under 40 chars and alphanumeric, _, - or space, and " +
                        "not start with a space or hyphen.",
                identifier
            )
        )
    }
    synchronized(validatedIdentifiers) { validatedIdentifiers.add(identifier) }
}

/**
 * Closes the stream through use in every branch. re.b_2 writes the bytes from d(), he.l_2 passes
 * d() and the stream to z4.e.r with Long.MAX_VALUE, and me.b_2 writes nothing.
 */
@Throws(IOException::class)
suspend fun writeToStream(current: re.c_2, stream: OutputStream) {
    stream.use {
        when (current) {
            is re.b_2 -> it.write(current.d())
            is he.l_2 -> z4.e.r(current.d(), it, Long.MAX_VALUE)
            is me.b_2 -> Unit
        }
    }
}

fun ContentWithTransition(
    targetState: Any?,
    modifier: u0.l_2?,
    animationSpec: v.t_2<Float>?,
    content: q0.e,
    composer: j0.j_2?,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as j0.x_2
    composerImpl.S(523603005)
    // Bits 0xe carry targetState: 4 when composerImpl.e returns true, 2 otherwise, unless changed
    // already has bits there.
    var dirty = if ((changed and 0xe) == 0) {
        (if (composerImpl.e(targetState)) 4 else 2) or changed
    } else {
        changed
    }
    // Bit 2 of defaults marks the modifier as defaulted, which puts 0x30 into its slot instead of
    // 32 or 16.
    val modifierDefaulted = defaults and 2
    if (modifierDefaulted != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composerImpl.e(modifier)) 32 else 16)
    }
    // The spec slot always gets 0x80, whatever animationSpec is.
    dirty = dirty or 0x80
    if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composerImpl.e(content)) 2048 else 1024)
    }
    // Worked skip case: targetState 2, modifier 16, spec 128 and content 1024 sum to 1170, so when
    // all e calls return false and w() is true, L() runs and the passed arguments are kept.
    val usedModifier: u0.l_2?
    val usedSpec: v.t_2<Float>?
    if ((dirty and 0x16db) == 1170 && composerImpl.w()) {
        composerImpl.L()
        usedModifier = modifier
        usedSpec = animationSpec
    } else {
        // A defaulted modifier is replaced by u0.j_2.a.
        usedModifier = if (modifierDefaulted != 0) u0.j_2.a else modifier
        // The passed animation spec is not used here; a default tween is always applied.
        val tween: v.w0_2<Float> = v.s_2.k(0, null, 7)
        // The last argument keeps the modifier bits, adds 0x200 and shifts the content bits from
        // 0x1c00 left by 3 into 0xe000, the slot where rememberStateContent reads content.
        rememberStateContent(
            v.s_2.m(targetState, composerImpl, dirty and 0xe, 2),
            usedModifier,
            tween,
            null,
            content,
            composerImpl,
            (dirty and 0x70) or 0x200 or ((dirty shl 3) and 0xe000)
        )
        // Stored as the used spec so the restart lambda below receives the tween, not the caller's
        // spec.
        usedSpec = tween
    }
    // When r() returns null no restart lambda is stored; otherwise the original changed and
    // defaults go into f0.u_2.
    val scope = composerImpl.r() ?: return
    scope.d = f0.u_2(targetState, usedModifier, usedSpec, content, changed, defaults, 2)
}

/**
 * Keeps two objects through y() and b0: a list of items seeded with transition.b(), and a map from
 * item to its content lambda. When the map lacks the target value, the target is put into the list
 * and lambdas are rebuilt for every item. The function then calls j(factory) or d0() depending on
 * K, sets three values through j0.e0_2.D, and invokes each item's lambda in list order.
 */
fun rememberStateContent(
    transition: v.v0_2<Any?>,
    modifier: u0.l_2?,
    animationSpec: v.t_2<Float>?,
    contentKey: ((Any?) -> Any?)?,
    content: q0.e,
    composer: j0.j_2?,
    changed: Int
) {
    val composerImpl = composer as j0.x_2
    composerImpl.S(679005231)
    // Same slot scheme as ContentWithTransition: 4 or 2 for transition, 32 or 16 for modifier,
    // 0xc00 always set, and 16384 or 8192 for content. Here dirty is only handed to the item
    // lambdas, with no skip check.
    var dirty = if ((changed and 0xe) == 0) {
        changed or (if (composerImpl.e(transition)) 4 else 2)
    } else {
        changed
    }
    dirty = (if ((changed and 0x70) == 0) dirty or (if (composerImpl.e(modifier)) 32 else 16) else dirty) or 0xc00
    if ((changed and 0xe000) == 0) {
        dirty = dirty or (if (composerImpl.e(content)) 16384 else 8192)
    }
    val defaultContentKey = u.b_2.n
    val empty = j0.i_2.a

    composerImpl.R(-492369756)
    // When y() returns the j0.i_2.a marker, a new list from j0.e0_2.x() seeded with transition.b()
    // is stored through b0; otherwise the returned object is used as the list.
    var rememberedItems = composerImpl.y()
    if (rememberedItems === empty) {
        val newItems: s0.s_2<Any?> = j0.e0_2.x()
        rememberedItems = newItems
        newItems.add(transition.b())
        composerImpl.b0(rememberedItems)
    }
    composerImpl.p(false)
    @Suppress("UNCHECKED_CAST")
    val items = rememberedItems as s0.s_2<Any?>

    composerImpl.R(-492369756)
    // Same pattern for the item-to-lambda map. The drawing loop below walks the list, not the map,
    // so list order decides call order.
    var rememberedMap = composerImpl.y()
    if (rememberedMap === empty) {
        rememberedMap = LinkedHashMap<Any?, Any?>()
        composerImpl.b0(rememberedMap)
    }
    composerImpl.p(false)
    @Suppress("UNCHECKED_CAST")
    val itemsMap = rememberedMap as MutableMap<Any?, Any?>

    // Once the transition has settled, drop every item but the target one.
    composerImpl.R(-1621449801)
    val targetState = transition.c
    // Example: with items [A, B], and both transition.b() and the target equal to B, the block
    // runs. With items [B] alone it is skipped, so a settled single item is not reprocessed on
    // each call.
    if (transition.b() == targetState.value && (items.size != 1 || items[0] != targetState.value)) {
        composerImpl.R(1157296644)
        val transitionChanged = composerImpl.e(transition)
        var rememberedPredicate = composerImpl.y()
        // The predicate from u.g is rebuilt when composerImpl.e(transition) returns true or
        // nothing has been stored yet.
        if (transitionChanged || rememberedPredicate === empty) {
            rememberedPredicate = u.g(transition, 0)
            composerImpl.b0(rememberedPredicate)
        }
        composerImpl.p(false)
        @Suppress("UNCHECKED_CAST")
        items.removeAll(rememberedPredicate as (Any?) -> Boolean)
        // Clearing the map leaves the target missing from it, so the block below rebuilds lambdas
        // for the remaining items.
        itemsMap.clear()
    }
    composerImpl.p(false)

    // Add the new target to the items and rebuild the content of every item.
    if (!itemsMap.containsKey(targetState.value)) {
        // An item equal to the target is replaced in place and keeps its position; otherwise the
        // target is appended and its lambda is invoked last.
        val index = items.indexOfFirst { it == targetState.value }
        if (index == -1) {
            items.add(targetState.value)
        } else {
            items[index] = targetState.value
        }

        // Every lambda is rebuilt through com.facebook.appevents.k_2.j with a fixed key, each
        // capturing transition, dirty, animationSpec and its own item.
        itemsMap.clear()
        for (i in 0 until items.size) {
            val item = items[i]
            itemsMap[item] = com.facebook.appevents.k_2.j(
                composerImpl,
                -1426421288,
                q0.a_2(transition, dirty, animationSpec, item, content)
            )
        }
    }

    composerImpl.R(-1990474327)
    // The measure policy, density and layout direction are read before T(), then written through
    // j0.e0_2.D against o1.b_2.e, d and f after j or d0.
    val measurePolicy = z.n_2.c(u0.a_2.a, false, composerImpl)
    composerImpl.R(1376089335)
    val density = composerImpl.i(androidx.compose.ui.platform.c1_2.e) as f2.b_2
    val layoutDirection = composerImpl.i(androidx.compose.ui.platform.c1_2.k) as f2.j_2
    val factory = o1.b_2.b
    val materialized = q6.i_2.A(modifier)
    composerImpl.T()
    if (composerImpl.K) {
        composerImpl.j(factory)
    } else {
        composerImpl.d0()
    }
    composerImpl.x = false
    j0.e0_2.D(composerImpl, measurePolicy, o1.b_2.e)
    j0.e0_2.D(composerImpl, density, o1.b_2.d)
    j0.e0_2.D(composerImpl, layoutDirection, o1.b_2.f)
    composerImpl.o()
    materialized.invoke(j0.q1_2(composerImpl), composerImpl, 0)
    composerImpl.R(2058660585)
    composerImpl.R(-1253629305)
    composerImpl.R(1930908853)
    // Each item's lambda runs inside M with the item itself as key; an item with no map entry
    // invokes nothing.
    for (i in 0 until items.size) {
        val item = items[i]
        composerImpl.M(-450541954, item, false, null)
        @Suppress("UNCHECKED_CAST")
        val itemContent = itemsMap[item] as Function2<Any?, Any?, Any?>?
        itemContent?.invoke(composerImpl, 0)
        composerImpl.p(false)
    }
    mc.d_2.r(composerImpl, false, false, false, true)
    composerImpl.p(false)
    composerImpl.p(false)
    val scope = composerImpl.r() ?: return
    scope.d = q0.b_2(transition, modifier, animationSpec, defaultContentKey, content, changed, 3)
}

/**
 * Computes 4 or 2 from composerImpl.e(interactionSource), ORs in changed, and skips through L()
 * when the 0x5b-masked value is 18 and w() is true; for example changed 16 with e false gives 2 or
 * 16 = 18. Otherwise it hands a w.j_2 object and interactionSource to j0.e0_2.c.
 */
fun pressInteractionEffect(
    interactionSource: y.g,
    pressedInteraction: j0.z0_2<*>,
    composer: j0.j_2?,
    changed: Int
) {
    val composerImpl = composer as j0.x_2
    composerImpl.S(1761107222)
    if ((((if (composerImpl.e(interactionSource)) 4 else 2) or changed) and 0x5b) == 18 && composerImpl.w()) {
        composerImpl.L()
    } else {
        composerImpl.R(511388516)
        // The non-short-circuit or makes e run on both arguments every time.
        val invalid = composerImpl.e(pressedInteraction) or composerImpl.e(interactionSource)
        var detector = composerImpl.y()
        if (invalid || detector === j0.i_2.a) {
            detector = w.j_2(pressedInteraction, interactionSource, 0)
            composerImpl.b0(detector)
        }
        composerImpl.p(false)
        @Suppress("UNCHECKED_CAST")
        j0.e0_2.c(interactionSource, detector as (Any?) -> Any?, composerImpl)
    }
    val scope = composerImpl.r() ?: return
    scope.d = d1.n0_2(interactionSource, pressedInteraction, changed, 6)
}

/**
 * Walks content.j and reads each entry's properties through the d1.q0_2 stored in configs under
 * the entry's name. A missing name falls back to d1.q0_2(0) for d1.r0_2 entries and d1.q0_2(1) for
 * d1.j0_2 entries. d1.r0_2 entries become a z4.e.f call. d1.j0_2 entries become a z4.e.e call with
 * a lambda capturing the group and configs. Any other entry only opens and closes an empty group.
 */
fun renderVectorGroup(
    content: d1.j0_2,
    targetState: Map<String, d1.q0_2>?,
    composer: j0.j_2?,
    changed: Int,
    defaults: Int
) {
    val pathDataProperty = d1.s0_2.e
    val composerImpl = composer as j0.x_2
    composerImpl.S(-446179233)
    val dirty = (if (composerImpl.e(content)) 4 else 2) or changed
    // Skip case: with defaults 2, changed 0 and e false, dirty is 2, ORing 0x10 gives 18, and the
    // mask matches when w() is true.
    val configsDefaulted = defaults and 2
    val configs: Map<String, d1.q0_2>?
    if (configsDefaulted == 2 &&
        ((if (configsDefaulted != 0) dirty or 0x10 else dirty) and 0x5b) == 18 &&
        composerImpl.w()
    ) {
        composerImpl.L()
        configs = targetState
    } else {
        composerImpl.N()
        // When bit 1 of changed is set and v() is false, L() runs and the passed map is kept;
        // otherwise a defaulted map becomes emptyMap().
        configs = if ((changed and 1) != 0 && !composerImpl.v()) {
            composerImpl.L()
            targetState
        } else if (configsDefaulted != 0) {
            emptyMap()
        } else {
            targetState
        }
        composerImpl.q()
        @Suppress("UNCHECKED_CAST")
        for (targetGroup in content.j as List<d1.l0_2>) {
            when (targetGroup) {
                is d1.r0_2 -> {
                    composerImpl.R(-326285835)
                    val name = targetGroup.a
                    // configs!! throws NullPointerException only when a null map arrives with
                    // defaults bit 2 clear, because a defaulted map has been replaced by
                    // emptyMap(). Each property goes through pathState.a with a d1.s0_2 key and
                    // the entry's own field, and numeric results are converted with toFloat.
                    val pathState = configs!![name] ?: d1.q0_2(0)
                    z4.e.f(
                        pathState.a(pathDataProperty, targetGroup.b) as List<*>,
                        targetGroup.c,
                        name,
                        pathState.a(d1.s0_2.c, targetGroup.d) as z0.m_2?,
                        (pathState.a(d1.s0_2.d, targetGroup.e) as Number).toFloat(),
                        pathState.a(d1.s0_2.k, targetGroup.f) as z0.m_2?,
                        (pathState.a(d1.s0_2.l, targetGroup.g) as Number).toFloat(),
                        (pathState.a(d1.s0_2.m, targetGroup.h) as Number).toFloat(),
                        targetGroup.i,
                        targetGroup.j,
                        targetGroup.k,
                        (pathState.a(d1.s0_2.r, targetGroup.l) as Number).toFloat(),
                        (pathState.a(d1.s0_2.p, targetGroup.m) as Number).toFloat(),
                        (pathState.a(d1.s0_2.q, targetGroup.n) as Number).toFloat(),
                        composerImpl,
                        8
                    )
                    composerImpl.p(false)
                }

                is d1.j0_2 -> {
                    composerImpl.R(-326283977)
                    // Same lookup and fallback as for paths, keyed by the group's name, with
                    // rotation, pivot, scale and translation each read through groupState.a.
                    val groupState = configs!![targetGroup.a] ?: d1.q0_2(1)
                    val name = targetGroup.a
                    val rotate = (groupState.a(d1.s0_2.h, targetGroup.b) as Number).toFloat()
                    val scaleX = (groupState.a(d1.s0_2.i, targetGroup.e) as Number).toFloat()
                    val scaleY = (groupState.a(d1.s0_2.j, targetGroup.f) as Number).toFloat()
                    val translationX = (groupState.a(d1.s0_2.n, targetGroup.g) as Number).toFloat()
                    val translationY = (groupState.a(d1.s0_2.o, targetGroup.h) as Number).toFloat()
                    z4.e.e(
                        name,
                        rotate,
                        (groupState.a(d1.s0_2.f, targetGroup.c) as Number).toFloat(),
                        (groupState.a(d1.s0_2.g, targetGroup.d) as Number).toFloat(),
                        scaleX,
                        scaleY,
                        translationX,
                        translationY,
                        groupState.a(pathDataProperty, targetGroup.i) as List<*>,
                        com.facebook.appevents.k_2.j(composerImpl, 1450046638, d1.n0_2(1, targetGroup, configs)),
                        composerImpl,
                        939524096
                    )
                    composerImpl.p(false)
                }

                else -> {
                    composerImpl.R(-326282507)
                    composerImpl.p(false)
                }
            }
        }
    }
    val scope = composerImpl.r() ?: return
    scope.d = d1.p0_2(content, configs, changed, defaults)
}

/**
 * Relative URLs inside data resolve against this fixed https base; no history URL is given.
 */
fun WebView.loadHtmlData(data: String) {
    loadDataWithBaseURL(
        "https://appassets.androidplatform.net",
        data,
        "text/html",
        "utf-8",
        null
    )
}

/**
 * Passes the message to callback.a together with a newly made
 * com.moloco.sdk.internal.error.a_2(null).
 */
fun reportError(callback: com.moloco.sdk.internal.error.b_2, errorMessage: String?) {
    val error = com.moloco.sdk.internal.error.a_2(null)
    callback.a(errorMessage, error)
}

/**
 * Builds nativeStorage.<methodName>("<key>", "<value>"); and passes it to b on the receiver.
 * Arguments are inserted as is, so a null one appears as the word null. A null receiver sends
 * nothing.
 */
fun io.bidmachine.iab.mraid.x_2?.evaluateNativeStorageCall(methodName: String?, key: String?, value: String?) {
    val stringBuilder = StringBuilder()
    stringBuilder.append("nativeStorage.")
        .append(methodName)
        .append("(\"")
        .append(key)
        .append("\", \"")
        .append(value)
        .append("\");")
    this?.b(stringBuilder.toString())
}

/**
 * Only a receiver of type io.bidmachine.rendering.internal.controller.e has its a field set; other
 * Runnables and null are ignored.
 */
fun Runnable?.setControllerFlag(cancelled: Boolean) {
    try {
        if (this is io.bidmachine.rendering.internal.controller.e) {
            this.a.set(cancelled)
        }
    } catch (e: Throwable) {
        // Failures are ignored.
    }
}

/**
 * Returns true after sending fireErrorEvent through b when the receiver's h is set, its context is
 * null, or any argument is null or empty by TextUtils.isEmpty. A null receiver also returns true
 * but sends nothing. False is returned only when all checks pass; for example ("a", "") gives
 * true.
 */
fun io.bidmachine.iab.mraid.x_2?.fireErrorIfEmpty(vararg strings: String?): Boolean {
    if (this == null || h || context == null) {
        this?.b("nativeStorage.fireErrorEvent('internal error');")
        return true
    }

    for (str in strings) {
        if (TextUtils.isEmpty(str)) {
            b("nativeStorage.fireErrorEvent('internal error');")
            return true
        }
    }
    return false
}

/**
 * Reads an int marker first: non-zero means an object for creator follows, zero means null. The
 * writer must use the same int-then-object order.
 */
fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
    return if (parcel.readInt() != 0) {
        creator.createFromParcel(parcel)
    } else {
        null
    }
}

/**
 * Adds in Long so the exact sum is known, then compares it with its Int truncation. For example
 * Int.MAX_VALUE plus 1 gives 2147483648L, which truncates to -2147483648, differs, and throws.
 */
fun checkedAdd2(a: Int, b: Int): Int {
    val sum = a.toLong() + b
    val truncated = sum.toInt()
    if (sum != truncated.toLong()) {
        throw ArithmeticException("overflow: checkedAdd($a, $b)")
    }
    return truncated
}

fun u0.l_2.clickableWithInteraction(
    interactionSource: y.g,
    indication: w.f0_2?,
    enabled: Boolean,
    onClickLabel: String?,
    role: r1.f_2?,
    onClick: () -> Unit
): u0.l_2 {
    // Passes this modifier and a w.n_2 built from the click arguments to zg.a_2.o.
    return zg.a_2.o(
        this,
        w.n_2(onClick, enabled, interactionSource, indication, onClickLabel, role)
    )
}

fun u0.l_2.clickableCta(
    role: r1.f_2?,
    onClick: () -> Unit,
    defaults: Int
): u0.l_2 {
    // Bit 2 of defaults nulls the label and bit 4 nulls the role; defaults 6 gives both null,
    // while 0 gives label CTA and the passed role.
    val onClickLabel = if ((defaults and 2) != 0) null else "CTA"
    val resolvedRole = if ((defaults and 4) != 0) null else role
    return zg.a_2.o(this, j0.v_2(onClickLabel, resolvedRole, onClick, 2))
}

/**
 * Returns a when non-null, else b; throws NullPointerException only when both are null.
 */
fun firstNonNull(a: Any?, b: Any?): Any {
    if (a != null) {
        return a
    }
    if (b == null) {
        throw NullPointerException("Both parameters are null")
    }
    return b
}

/**
 * Each lookup is attempted at most once across all calls, so a missing class or field makes every
 * later call return at once without retrying. Afterwards it reads the field from
 * themedResourceCache and clears the LongSparseArray when one is present.
 */
fun flush(themedResourceCache: Any?) {
    if (!sThemedResourceCache_classLookupFailed) {
        try {
            sThemedResourceCache_class = Class.forName("android.content.res.ThemedResourceCache")
        } catch (e: ClassNotFoundException) {
            Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e)
        }
        sThemedResourceCache_classLookupFailed = true
    }
    val cacheClass = sThemedResourceCache_class ?: return
    if (!sThemedResourceCache_fieldLookupFailed) {
        try {
            val field = cacheClass.getDeclaredField("mUnthemedEntries")
            sThemedResourceCache_mUnthemedEntries = field
            field.isAccessible = true
        } catch (e: NoSuchFieldException) {
            Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e)
        }
        sThemedResourceCache_fieldLookupFailed = true
    }
    val entriesField = sThemedResourceCache_mUnthemedEntries ?: return
    // An IllegalAccessException is logged and treated as no entries, so nothing is cleared.
    val entries = try {
        entriesField.get(themedResourceCache) as LongSparseArray<*>?
    } catch (e: IllegalAccessException) {
        Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e)
        null
    }
    entries?.clear()
}

/**
 * lineSequence reads lines lazily inside use, so the reader is closed after the last line or when
 * action throws.
 */
inline fun BufferedReader.forEachLine(action: (String) -> Unit): Unit {
    use { reader ->
        reader.lineSequence().forEach(action)
    }
}

/**
 * WRAP_CONTENT maps to s5.b_2.a. Any other value, MATCH_PARENT (-1) included, first tries params
 * minus padding. If that is not positive, it falls back to the current size minus padding, and
 * returns null when that is not positive either. Example: params -1, size 300, padding 20 gives
 * -21, so 280 is used.
 */
fun resolveDimension(params: Int, size: Int, padding: Int): z4.e? {
    return when (params) {
        ViewGroup.LayoutParams.WRAP_CONTENT -> {
            s5.b_2.a
        }

        else -> {
            val usedSize = (params - padding)
            if (usedSize > 0) {
                s5.a_2(usedSize)
            } else {
                val currentSize = size - padding
                if (currentSize > 0) {
                    s5.a_2(currentSize)
                } else {
                    null
                }
            }
        }
    }
}

/**
 * Returns null at once when j7.a_2.b(UiHelpers) is true. An Exception becomes null silently, while
 * any other Throwable is first passed to j7.a_2.a with UiHelpers.
 */
fun getRootViewOrNull(activity: Activity?): View? {
    if (j7.a_2.b(UiHelpers::class.java)) {
        return null
    }
    if (activity == null) {
        return null
    }
    return try {
        val window = activity.window ?: return null
        window.decorView.rootView
    } catch (e: Exception) {
        null
    } catch (t: Throwable) {
        j7.a_2.a(UiHelpers::class.java, t)
        null
    }
}

/**
 * Resolves width first and height only when width is non-null, and returns s5.f_2 only when both
 * resolve. Missing layoutParams count as -1; for example width 200, side padding 10 and 10, and
 * params -1 give 180.
 */
fun measureViewSize(measure: s5.e): s5.f_2? {
    val view = measure.a
    val paramsWidth = view.layoutParams?.width ?: -1
    val base = view.width
    val padding = view.paddingLeft + view.paddingRight
    val width = resolveDimension(paramsWidth, base, padding)
    width?.let {
        val paramsHeight = view.layoutParams?.height ?: -1
        val baseHeight = view.height
        val paddingHeight = view.paddingTop + view.paddingBottom
        val height = resolveDimension(paramsHeight, baseHeight, paddingHeight)
        height?.let { return s5.f_2(width, it) }
    }
    return null
}

/**
 * Builds the image once from a builder named Filled.Star, a fill from z0.h0 and a list of path
 * commands. The commands are added as a d1.r0_2 to the group that i0.e.n(1, builder.i) returns,
 * and the result is stored in starIcon.
 */
fun getStarIcon(): d1.e {
    starIcon?.let { return it }
    val builder = d1.d_2("Filled.Star", 24.0f, 24.0f, 24.0f, 24.0f, z0.q_2.j, 5, false)
    val fill = z0.h0(z0.q_2.c)
    val pathData = ArrayList<Any>()
    pathData.add(d1.m_2(12.0f, 17.27f))
    pathData.add(d1.l_2(18.18f, 21.0f))
    pathData.add(d1.t_2(-1.64f, -7.03f))
    pathData.add(d1.l_2(22.0f, 9.24f))
    pathData.add(d1.t_2(-7.19f, -0.61f))
    pathData.add(d1.l_2(12.0f, 2.0f))
    pathData.add(d1.l_2(9.19f, 8.63f))
    pathData.add(d1.l_2(2.0f, 9.24f))
    pathData.add(d1.t_2(5.46f, 4.73f))
    pathData.add(d1.l_2(5.82f, 21.0f))
    pathData.add(d1.i_2.c)
    builder.b()
    (i0.e.n(1, builder.i) as d1.c_2).j.add(
        d1.r0_2("", pathData, 0, fill, 1.0f, null, 1.0f, 1.0f, 0, 2, 1.0f, 0.0f, 1.0f, 0.0f)
    )
    return builder.a().also { starIcon = it }
}

/**
 * True when any Build check matches; the brand and device tests are joined by && and must both
 * hold, because && binds tighter than ||.
 */
fun isEmulator(): Boolean {
    return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || "google_sdk" == Build.PRODUCT
}

/**
 * Copies in chunks of DEFAULT_BUFFER_SIZE until read returns -1; the reader is left open for the
 * caller.
 */
@Throws(IOException::class)
fun Reader.readAllText(): String {
    val buffer = StringWriter()
    val tempChars = CharArray(DEFAULT_BUFFER_SIZE)
    var charsRead = read(tempChars)
    while (charsRead >= 0) {
        buffer.write(tempChars, 0, charsRead)
        charsRead = read(tempChars)
    }
    return buffer.toString()
}

/**
 * Converts the image's default width and height to pixels with the current density and uses them
 * as the viewport only when image.d or image.e is NaN. It keeps a color filter keyed on tint color
 * and blend mode, plus one d1.o0_2 whose fields are set on every call before painter.g runs with
 * name, viewport and content.
 */
fun rememberVectorPainter(image: d1.e, composer: j0.j_2?): d1.o0_2 {
    val composerImpl = composer as j0.x_2
    composerImpl.R(1413834416)
    val defaultWidth = image.b
    val defaultHeight = image.c
    var viewportWidth = image.d
    var viewportHeight = image.e
    val name = image.a
    val tintColor = image.g
    val tintBlendMode = image.h
    val autoMirror = image.i
    val content = com.facebook.appevents.k_2.j(composerImpl, 1873274766, b2.b_2(image, 1))
    composerImpl.R(1068590786)
    val density = composerImpl.i(androidx.compose.ui.platform.c1_2.e) as f2.b_2
    val defaultWidthPx = density.toPx_0680j_4(defaultWidth)
    val defaultHeightPx = density.toPx_0680j_4(defaultHeight)
    if (viewportWidth.isNaN()) {
        viewportWidth = defaultWidthPx
    }
    if (viewportHeight.isNaN()) {
        viewportHeight = defaultHeightPx
    }

    val tintColorKey = z0.q_2(tintColor)
    val tintBlendModeKey = z0.j_2(tintBlendMode)
    composerImpl.R(511388516)
    val invalid = composerImpl.e(tintColorKey) or composerImpl.e(tintBlendModeKey)
    var rememberedFilter = composerImpl.y()
    val empty = j0.i_2.a
    if (invalid || rememberedFilter === empty) {
        // No filter is made when the tint equals z0.q_2.j. Otherwise SDK 29 and up goes through
        // z0.k_2.a, and older levels build a PorterDuffColorFilter from the converted color and
        // mode.
        rememberedFilter = if (!z0.q_2.b(tintColor, z0.q_2.j)) {
            val filter: ColorFilter = if (Build.VERSION.SDK_INT >= 29) {
                z0.k_2.a.a(tintColor, tintBlendMode)
            } else {
                PorterDuffColorFilter(z0.a0_2.s(tintColor), z0.a0_2.u(tintBlendMode))
            }
            z0.r_2(filter)
        } else {
            null
        }
        composerImpl.b0(rememberedFilter)
    }
    composerImpl.p(false)
    val colorFilter = rememberedFilter as z0.r_2?

    composerImpl.R(-492369756)
    var rememberedPainter = composerImpl.y()
    if (rememberedPainter === empty) {
        rememberedPainter = d1.o0_2()
        composerImpl.b0(rememberedPainter)
    }
    composerImpl.p(false)
    val painter = rememberedPainter as d1.o0_2
    val intrinsicSize = com.facebook.appevents.k_2.a(defaultWidthPx, defaultHeightPx)
    // These writes run on every call, not only when the painter is first made, so new size,
    // mirroring and filter values reach the same painter.
    painter.f.value = y0.e(intrinsicSize)
    painter.g.value = autoMirror
    painter.h.f.value = colorFilter
    painter.g(name, viewportWidth, viewportHeight, content, composerImpl, 35840)
    composerImpl.p(false)
    composerImpl.p(false)
    return painter
}

/**
 * Throws IllegalStateException when g is null.
 */
fun o1.s_2.requireOwner(): o1.i0_2 {
    return this.g
        ?: error("LayoutNode should be attached to an owner")
}

/**
 * With a null receiver: null ids give null, one id gives the global style as is, possibly null,
 * and several ids give a new style fed each lookup through a in order. An empty array falls
 * through and returns null. With a non-null receiver, each lookup goes through the receiver's a in
 * order and the receiver is returned.
 */
fun io.bidmachine.media3.extractor.text.ttml.g?.chainStyles(styleIds: Array<String?>?, globalStyles: Map<String, io.bidmachine.media3.extractor.text.ttml.g?>): io.bidmachine.media3.extractor.text.ttml.g? {
    if (this == null) {
        if (styleIds == null) {
            return null
        } else if (styleIds.size == 1) {
            return globalStyles[styleIds[0]]
        } else if (styleIds.size > 1) {
            val chainedStyle = io.bidmachine.media3.extractor.text.ttml.g()
            for (id in styleIds) {
                chainedStyle.a(globalStyles[id])
            }
            return chainedStyle
        }
    } else {
        if (styleIds != null && styleIds.size == 1) {
            this.a(globalStyles[styleIds[0]])
        } else if (styleIds != null && styleIds.size > 1) {
            for (id in styleIds) {
                this.a(globalStyles[id])
            }
        }
        return this
    }
    return this
}

fun rowColumnMeasurePolicy(
    arrangementSpacing: Float,
    arrangement: uf.f_2,
    crossAxisAlignment: x6.t_2,
    orientation: z.b0_2
): z.h0 = z.h0(arrangementSpacing, arrangement, crossAxisAlignment, orientation)
