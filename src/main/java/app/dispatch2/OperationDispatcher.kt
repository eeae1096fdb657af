/*
 * Routes every callback of several implemented interfaces to one fixed static routine, chosen by
 * the integer `kind` given at construction. `kind` is the only state. The same instance answers
 * `apply`, `i` and `a(Boolean)`, and each method reads `kind` independently, so one value can mean
 * different routines in different methods. The value-taking methods cast their argument to the
 * type the target expects and return its result. The boolean callback runs a side effect only when
 * passed true. Most of those effects are wrapped in `CrashGuard` checks, so a disabled or failing
 * feature is reported rather than thrown.
 */
package app.dispatch2

import app.ui.listeners.DispatchListener

import com.applovin.impl.f5_2
import com.applovin.impl.h3_2
import com.applovin.impl.p3_2
import com.applovin.impl.r3_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.v2_2
import com.facebook.appevents.j_2
import com.facebook.appevents.k_2
import com.facebook.h0
import com.facebook.internal.g0_2
import com.facebook.internal.v0_2
import com.facebook.internal.v_2
import com.facebook.internal.x_2
import com.facebook.internal.z_2
import com.facebook.s_2
import com.google.firebase.datatransport.TransportRegistrar

import crash.CrashGuard
import features.BackgroundFeature
import filters.SettingsFilter
import functions.Mapper
import tasks.TaskRunnable

import java.util.HashSet

import app.adapter.ServiceHolder

import callbacks.ResultCallback

class OperationDispatcher(@JvmField val kind: Int) :
    ResultCallback,
    DispatchListener,
    Mapper,
    p3_2.b_2,
    v_2 {

    /**
     * Casts the argument to a non-null `Long`, so null or any other type throws before `r3_2.c` is
     * reached.
     */
    override fun a(value: Any?): Any? {
        return r3_2.c(value as Long)
    }

    override fun apply(obj: Any?): Any? {
        // The cast is to a nullable `f5_2`, so null is passed on to the chosen routine; any other
        // non-null type throws a ClassCastException.
        val object2 = obj as f5_2?
        return when (kind) {
            20 -> {
                v2_2.u(object2)
            }
            19 -> {
                v2_2.v(object2)
            }
            18 -> {
                v2_2.x(object2)
            }
            17 -> {
                v2_2.w(object2)
            }
            16 -> {
                AppLovinNativeAdImpl.u(object2)
            }
            15 -> {
                com.applovin.impl.sdk.ad.b_2.E(object2)
            }
            14 -> {
                com.applovin.impl.sdk.ad.b_2.K(object2)
            }
            13 -> {
                com.applovin.impl.sdk.ad.b_2.u(object2)
            }
            12 -> {
                com.applovin.impl.sdk.ad.b_2.O(object2)
            }
            11 -> {
                com.applovin.impl.sdk.ad.b_2.A(object2)
            }
            10 -> {
                com.applovin.impl.sdk.ad.b_2.L(object2)
            }
            9 -> {
                com.applovin.impl.sdk.ad.b_2.G(object2)
            }
            7 -> {
                h3_2.h(object2)
            }
            else -> {
                v2_2.t(object2)
            }
        }
    }

    override fun i(container: ServiceHolder?): Any? {
        // Kinds 0 and 1 pick specific `TransportRegistrar` routines; every other kind uses
        // `TransportRegistrar.a`.
        return when (kind) {
            0 -> {
                TransportRegistrar.c(container)
            }
            1 -> {
                TransportRegistrar.b(container)
            }
            else -> {
                TransportRegistrar.a(container)
            }
        }
    }

    /**
     * In every branch a false argument does nothing, so the flags and registrations below change
     * only on true.
     */
    override fun a(enabled: Boolean) {
        when (kind) {
            28 -> {
                // The task is scheduled only when `BackgroundFeature` is not disabled. An
                // Exception from `execute` is swallowed by the inner catch. Other Throwables reach
                // the outer catch and are reported to `CrashGuard` under `BackgroundFeature`.
                if (enabled && !CrashGuard.isDisabled(BackgroundFeature::class.java)) {
                    try {
                        try {
                            s_2.d().execute(TaskRunnable(18))
                        } catch (exception: Exception) {
                            // a task that cannot be scheduled is skipped
                        }
                    } catch (throwable: Throwable) {
                        CrashGuard.handleThrowable(BackgroundFeature::class.java, throwable)
                    }
                }
            }
            27 -> {
                if (enabled) {
                    // Kinds 25 to 27 each only set one `s_2` flag to true; nothing here ever sets
                    // them back to false.
                    s_2.n = true
                }
            }
            26 -> {
                if (enabled) {
                    s_2.m = true
                }
            }
            25 -> {
                if (enabled) {
                    s_2.l = true
                }
            }
            24 -> {
                if (!enabled) {
                    return
                }

                // Each true call adds a fresh `j_2` to `g0_2.e_2` before calling `g0_2.d()`, so
                // repeated calls accumulate entries.
                if (!CrashGuard.isDisabled(k_2::class.java)) {
                    try {
                        val callback = j_2()
                        g0_2.e_2.add(callback)
                        g0_2.d()
                    } catch (throwable: Throwable) {
                        CrashGuard.handleThrowable(k_2::class.java, throwable)
                    }
                }
            }
            23 -> {
                if (enabled) {
                    // The three `z_2.a` registrations happen only when `h0.c()` returns true. Each
                    // pairs an `a_2` built from its own number with a different `x_2` constant.
                    if (h0.c()) {
                        z_2.a(
                            com.google.android.exoplayer2.text.a_2(27),
                            x_2.CrashReport
                        )
                        z_2.a(
                            com.google.android.exoplayer2.text.a_2(28), x_2.ErrorReport
                        )
                        z_2.a(
                            com.google.android.exoplayer2.text.a_2(29), x_2.AnrReport
                        )
                    }
                }
            }
            else -> {
                // Covers every kind other than 23 to 28.
                if (enabled) {
                    if (!CrashGuard.isDisabled(SettingsFilter::class.java)) {
                        try {
                            // The whole load is skipped once `SettingsFilter.enabled` is true, so
                            // a successful load runs only once.
                            if (!SettingsFilter.enabled) {
                                val filter = SettingsFilter.instance
                                if (!CrashGuard.isDisabled(filter)) {
                                    try {
                                        val settings = g0_2.k(
                                            s_2.b(), false
                                        )
                                        // When `g0_2.k` returns null, `filterSet` is left as it
                                        // was.
                                        if (settings != null) {
                                            val jSONArray = settings.t

                                            var set: HashSet<String>? =
                                                null
                                            if (!CrashGuard.isDisabled(filter)) {
                                                try {
                                                    set = try {
                                                        // A null result or an Exception from `v0_2.g` both
                                                        // give an empty set. A non-Exception Throwable
                                                        // leaves `set` null and is reported against the
                                                        // filter instance.
                                                        v0_2.g(jSONArray) ?: HashSet()
                                                    } catch (exception: Exception) {
                                                        HashSet()
                                                    }
                                                } catch (throwable: Throwable) {
                                                    CrashGuard.handleThrowable(
                                                        filter,
                                                        throwable
                                                    )
                                                }
                                            }

                                            SettingsFilter.filterSet = set
                                        }
                                    } catch (throwable: Throwable) {
                                        CrashGuard.handleThrowable(
                                            filter, throwable
                                        )
                                    }
                                }

                                // `enabled` becomes true only for a non-empty set. An empty result
                                // therefore lets a later true call try the load again.
                                SettingsFilter.enabled = !SettingsFilter.filterSet.isEmpty()
                            }
                        } catch (throwable: Throwable) {
                            CrashGuard.handleThrowable(
                                SettingsFilter::class.java,
                                throwable
                            )
                        }
                    }
                }
            }
        }
    }
}
