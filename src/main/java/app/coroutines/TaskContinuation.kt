/*
 * Runs one of many small suspend bodies chosen by the integer branch, and each body casts the
 * stored receiver to the type it needs. create copies receiver and branch into a new instance
 * bound to a new completion. invoke builds that instance and runs invokeSuspend with Unit right
 * away, so every call starts on a fresh continuation. The branch number and the receiver type must
 * match, or the cast throws ClassCastException.
 */
package app.coroutines

import android.util.Base64
import androidx.compose.ui.platform.b0_2
import androidx.lifecycle.Lifecycle
import com.moloco.sdk.acm.services.ApplicationLifecycleObserver
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.c0_2
import com.moloco.sdk.internal.ilrd.q_2
import com.moloco.sdk.internal.ilrd.r_2
import com.moloco.sdk.internal.ilrd.s_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.e0_2
import app.media.x_2
import io.bidmachine.rendering.model.z_2
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.h0
import okio.Okio
import org.json.JSONObject

/**
 * Several suspend blocks in one class: [branch] picks the block to run
 * and [receiver] holds the object that block works on.
 */
class TaskContinuation(
	@JvmField val receiver: Any?,
	completion: jf.c_2<Any?>?,
	@JvmField val branch: Int
) : lf.i_2(2, completion), Function2<Any?, Any?, Any?> {

	/**
	 * The new continuation keeps the same receiver and branch, so it runs the same body, and the
	 * value argument is ignored.
	 */
	override fun create(value: Any?, completion: jf.c_2<*>): jf.c_2<Unit> =
		TaskContinuation(receiver, completion as jf.c_2<Any?>, branch)

	/**
	 * scope only reaches create, which drops it, and the body always starts with Unit as its
	 * result.
	 */
	override fun invoke(scope: Any?, completion: Any?): Any? =
		(create(scope, completion as jf.c_2<*>) as TaskContinuation).invokeSuspend(Unit)

	public override fun invokeSuspend(result: Any?): Any? {
		tb.b_2.k0(result)
		when (branch) {
			0 -> {
				// Returns whatever the Callable produces, so this branch can yield a value other
				// than Unit.
				return (receiver as Callable<*>).call()
			}
			
			1 -> {
				((receiver as c8.h_2).a as z4.d_2).a()
				return Unit
			}
			
			2 -> {
				(receiver as ApplicationLifecycleObserver).a.a()
				return Unit
			}
			
			3 -> {
				(receiver as ie.c_2).let {
					// compareAndSet succeeds only on the first call, so the observer is added to
					// the Lifecycle at most once even if this branch runs again.
					if ((it.d as AtomicBoolean).compareAndSet(false, true)) {
						com.moloco.sdk.acm.services.b_2.b(
							"ApplicationLifecycleTrackerServiceImpl",
							"Start observing application lifecycle events"
						)
						(it.b as Lifecycle).a(it.c as ApplicationLifecycleObserver)
					}
				}

				return Unit
			}
			
			4 -> {
				return (receiver as String).run {
					try {
						// Takes the second colon-separated field and then its middle dot-separated
						// segment, so "x:a.b.c" yields "b". Too few parts throw
						// IndexOutOfBoundsException, which the catch below handles.
						val encodedPayload = split(":")[1]
						val token = Base64.decode(
							encodedPayload.split(".")[1], Base64.DEFAULT
						)
						val json = token.decodeToString()
						// getLong throws JSONException when "exp" is missing or is not a number,
						// and that lands in the same catch.
						val expiryTime = JSONObject(json).getLong("exp")
						com.moloco.sdk.internal.d0_2(com.moloco.sdk.internal.bidtoken.a_2(expiryTime))
					} catch (e: Exception) {
						// Any failure in splitting, Base64 decoding or JSON parsing becomes a
						// returned result with the exception text and -1, and nothing is thrown.
						c0_2(com.moloco.sdk.internal.r_2(e.toString(), -1))
					}
				}   
			}
			
			5 -> {
				with(receiver as com.moloco.sdk.internal.error.crash.b_2) {
					// install the crash handler only once, keeping the previous one
					if (b == null) {
						b = Thread.getDefaultUncaughtExceptionHandler()
						Thread.setDefaultUncaughtExceptionHandler(
							com.moloco.sdk.internal.error.crash.a_2(this)
						)
					}
				}
			}

			6 -> {
				val holder = (receiver as c8.s_2)

				// Each subscriber's current state decides the action: q_2 logs a warning, s_2
				// tries to subscribe, and r_2 does nothing.
				for (subscriber in (holder.c as ef.u_2<*>).value as List<com.moloco.sdk.internal.ilrd.n_2>) {
					val state = subscriber.state.value
					when (state) {
						is q_2 -> {
							MolocoLogger.warn("IlrdService","Failed to subscribe to ${subscriber.a()} ILRD: ${state.a}")
						}

						is s_2 -> {
							// Only subscribers in the s_2 state are tried, and only the ones that
							// succeed are added to the holder's set d.
							val result = subscriber.b()
							result.onFailure { error ->
								MolocoLogger.warn("IlrdService","Failed to subscribe to ${subscriber.a()} ILRD: $error")
							}
							result.onSuccess {
								(holder.d as MutableSet<Any?>).add(subscriber)
								hg.b1_2.t(
									com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.j_2(
										subscriber.c(),
										com.moloco.sdk.acm.services.a_2(holder, null, 3),
										1
									),
									holder.b as pe.a_2
								)
							}
						}

						is r_2 -> {}
					}
				}
			}
			
			7 -> {
				(receiver as com.moloco.sdk.internal.services.init.i_2)
					.a
					.edit()
					.clear()
					.commit()
			}
			
			8 -> {
				with(receiver as e0_2) {
					val adMarkup = c.a
					val adType = when {
						// The checks run in order and ignore case, so markup that holds both
						// "<vast" and "mraid.js" is classed as VAST. Markup that matches neither
						// is STATIC.
						adMarkup.contains("<VAST", ignoreCase = true) ->
							com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.m_2.VAST
						adMarkup.contains("mraid.js", ignoreCase = true) ->
							com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.m_2.MRAID
						else -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.m_2.STATIC
					}
					// The chosen type is stored in f and also returned.
					f = adType
					return adType
				}
			}

			9 -> {
			}

			10 -> {
				val task = receiver as x_2
				val queue = (task.f as z4.d_2).c as m.b3_2
				(queue.g as CopyOnWriteArrayList<Any?>).remove(task)
				queue.c()
			}

			11 -> {
				(receiver as io.bidmachine.nativead.tasks.g).apply {
					c.i(this)
				}
			}
			12 -> {
				(receiver as x_2).let {
					(it.f as io.bidmachine.nativead.tasks.h_2).h(it)
				}
			}
			13 -> {
				return (receiver as io.bidmachine.rendering.internal.adform.a_2).r()
			}
			14 -> {
				return (receiver as io.bidmachine.rendering.internal.c_2)
					.e
			}
			15 -> {
				with(receiver as h8.c_2) {
					// a() is called on every value before the map is cleared.
					for (entry in (d as ConcurrentHashMap<*, *>).entries) {
						(entry.value as io.bidmachine.rendering.internal.animation.a_2).a()
					}
					(d as ConcurrentHashMap<*, *>).clear()
				}
			}

			16 -> {
				(receiver as io.bidmachine.rendering.internal.controller.x_2).apply {
					val adParts = s().b.d

					// An empty ad-part list and an empty p after filtering both report an error
					// through i. The checks on c end this branch without an error.
					if (adParts.isEmpty()) {
						i(z_2("AdPhase does not contain any ads part"))
						return@apply
					}

					if (c.e()) {
						if (c.d(true)) {
							d.l(this)
						}
						return@apply
					}

					if (!c.g()) {
						return@apply
					}

					// p is filled before q and r, so an empty p stops the branch before q or r are
					// touched.
					p.addAll(a(adParts, io.bidmachine.rendering.internal.controller.h_2(this, 0)))

					if (p.isEmpty()) {
						i(z_2("No supported ads found for the given parameters"))
						return@apply
					}

					q.addAll(a(s().b.e, io.bidmachine.rendering.internal.controller.h_2(this, 1)))

					r.addAll(
						s().b.f
							.map { privacyAd -> io.bidmachine.rendering.internal.n_2(privacyAd, b(privacyAd.a)) }
					)
				}
			}

			17 -> {
				pe.h_2.m(receiver as File)
			}

			18 -> {
				// The same counter object goes to both the delete filter and the message built for
				// d.b.
				val counter = h0(0)
				with(receiver as io.bidmachine.util.download.n_2) {
					val dir = a
					val canDelete = b0_2(counter, 11)
					
					// Files are listed only when dir is non-null and passes pe.h_2.q. Errors while
					// listing or deleting are swallowed, so the d.b call still runs.
					if (dir != null && pe.h_2.q(dir)) {
						try {
							dir.listFiles()
								?.filterNotNull()
								?.forEach { file ->
									if (canDelete.invoke(file) as Boolean) {
										pe.h_2.m(file)
									}
								}
						} catch (e: Throwable) {
							//ignore
						}
					}
					d.b(
						"DownloadManager",
						io.bidmachine.util.cache.j_2(counter, 1)
					)
				}
			}

			else -> {
				(receiver as k5.d_2).apply {
					// Holds the receiver's monitor, so these checks and writes do not interleave
					// with other code that synchronizes on it.
					synchronized(this) {
						if (l && !m) {
							try {
								// An IOException here only sets n, and the size check below still
								// runs.
								m()
							} catch (_: IOException) {
								n = true
							}
							try {
								// o() runs only once i reaches 2000, so i = 1999 skips it.
								if (i >= 2000) {
									o()
								}
							} catch (_: IOException) {
								o = true
								// After a failure, j becomes a buffered sink over a blackhole, so
								// later writes through j are discarded instead of failing.
								j = Okio.buffer(Okio.blackhole())
							}
						}
					}
				}
			}
		}
		// Branches without their own return end here, including 5, 6, 7, 9 and every branch from
		// 10 on.
		return Unit
	}
}
