/*
 * Serves three roles through one set of untyped fields: a repeating animation spec that folds play
 * time into a single iteration and asks a ValueBuffer in source for values and velocities, an
 * engagement timer that measures screen exposure and reports it as an event, and a seekable
 * position holder. What source, mode, periodUs and offsetUs hold depends on which role the caller
 * uses. Each method casts them to the type it needs, so the caller must fill them to match that
 * role before calling.
 */
package app.media

import android.os.Bundle

import animation.SeekMode
import animation.StateHolderRef
import animation.TimestampHolder
import app.adapter.MultiTypeHandler
import app.buffer.ValueBuffer

import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzic
import com.google.android.gms.measurement.internal.zzoc
import com.google.android.gms.measurement.internal.zzpp

class EngagementTracker : io.bidmachine.media3.extractor.ogg.g, StateHolderRef {
    var source: Any? = null
    var mode: Any? = null
    var periodUs = 0L
    var offsetUs = 0L

    constructor()
    /**
     * Sets periodUs to start and offsetUs to their sum; for example, start 10 and length 5 give
     * offsetUs 15.
     */
    constructor(start: Long, length: Int) {
        io.bidmachine.media3.common.util.a_2.i(this.source == null)
        this.periodUs = start
        this.offsetUs = start + length
    }

    /**
     * Reports an unbounded duration; calculateTarget samples velocity at that same maximum time.
     */
    override fun getDurationUs(
        initialValue: TimestampHolder,
        targetValue: TimestampHolder,
        initialVelocity: TimestampHolder
    ): Long = Long.MAX_VALUE

    // Maps the play time into a single iteration; odd iterations run backwards unless the mode restarts.
    fun wrapPosition(playTime: Long): Long {
        // Non-positive shifted times clamp to the start of the first iteration.
        if (playTime + offsetUs <= 0L) {
            return 0L
        }
        val shifted = playTime + offsetUs
        val iteration = shifted / periodUs
        val result: Long
        // With periodUs 100, offsetUs 30 and playTime 150, shifted is 180 and iteration is 1;
        // because 1 is odd the result is 2*100-180 = 20, while Restart mode gives 180-100 = 80.
        if (mode as SeekMode? != SeekMode.Restart && iteration % 2L != 0L) {
            result = (iteration + 1L) * periodUs - shifted
        } else {
            result = shifted - iteration * periodUs
        }
        return result
    }

    fun recordEngagement(timestamp: Long, force: Boolean, skipDelta: Boolean): Boolean {
        val service = mode as zzoc
        service.f0()
        service.g0()
        val instance = service.a as zzic
        val enabled = instance.a()
        val logger = instance.f
        if (enabled) {
            val state = instance.e
            zzic.h(state)
            state.lastTimestamp.set(instance.k.currentTimeMillis())
        }

        // elapsed is first measured from periodUs, the start of the current exposure; without
        // force, anything under one second returns false and leaves every field unchanged.
        var elapsed = timestamp - periodUs
        if (!force && elapsed < 1000L) {
            zzic.j(logger)
            logger.n.b(elapsed, "Screen exposed for less than 1000 ms. Event not sent. time")
            return false
        }

        // Unless skipDelta is set, the reported time is instead measured from the previous
        // recorded timestamp in offsetUs, which then moves forward; periodUs 5000, offsetUs 6000
        // and timestamp 8000 pass the check with 3000 but report 2000.
        if (!skipDelta) {
            elapsed = timestamp - offsetUs
            offsetUs = timestamp
        }

        zzic.j(logger)
        logger.n.b(elapsed, "Recording user engagement, ms")
        val bundle = Bundle()
        bundle.putLong("_et", elapsed)
        val inBackground = !instance.d.t0()
        val screenService = instance.l
        zzic.i(screenService)
        zzpp.W0(screenService.l0(inBackground), bundle, true)
        // The _e event is logged only on this path; with skipDelta the bundle is filled but not
        // sent from here.
        if (!skipDelta) {
            val eventLogger = instance.m
            zzic.i(eventLogger)
            eventLogger.m0(bundle, "auto", "_e")
        }

        // Resets the exposure start and re-arms the task held in source; source must hold that
        // task, or the non-null assertion throws.
        periodUs = timestamp
        val task = source as ScheduledTask?
        task!!.cancel()
        task.schedule(zzfy.r0.a(null) as Long)
        return true
    }

    override fun isSeekable(): Boolean = true

    override fun e(): io.bidmachine.media3.extractor.z_2 {
        io.bidmachine.media3.common.util.a_2.i(periodUs != -1L)
        return io.bidmachine.media3.extractor.q_2(source as io.bidmachine.media3.extractor.r_2?,
            periodUs,
            0
        )
    }

    override fun calculateTarget(
        initialValue: TimestampHolder,
        targetValue: TimestampHolder,
        initialVelocity: TimestampHolder
    ): TimestampHolder {
        getDurationUs(initialValue, targetValue, initialVelocity)
        return getValueAtPosition(Long.MAX_VALUE, initialValue, targetValue, initialVelocity)
    }

    override fun g(position: Long) {
        // mode must hold a MultiTypeHandler whose primary is a LongArray; offsetUs takes the
        // element at the index that t_2.e returns for position.
        val positions = ((mode as MultiTypeHandler).primary as LongArray)
        offsetUs = positions[io.bidmachine.media3.common.util.t_2.e(positions, position, true)]
    }

    override fun getValueAtTime(
        playTime: Long,
        initialValue: TimestampHolder,
        targetValue: TimestampHolder,
        initialVelocity: TimestampHolder
    ): TimestampHolder {
        val buffer = source as ValueBuffer
        val wrapped = wrapPosition(playTime)
        val offset = offsetUs
        val period = periodUs
        // Once play time passes the first iteration, the velocity at its end (period - offset)
        // becomes the starting velocity, with target and initialVelocity swapped in that inner
        // call; there playTime + offset equals period, so it does not recurse again.
        return buffer.valueAt(wrapped,
            initialValue,
            targetValue,
            if (playTime + offset > period) getValueAtPosition(period - offset, initialValue, initialVelocity, targetValue) else initialVelocity
        )
    }

    override fun getValueAtPosition(
        playTime: Long,
        initialValue: TimestampHolder,
        targetValue: TimestampHolder,
        initialVelocity: TimestampHolder
    ): TimestampHolder {
        val buffer = source as ValueBuffer
        val wrapped = wrapPosition(playTime)
        val offset = offsetUs
        val period = periodUs
        // Same folding as getValueAtTime, but reads velocityAt from the buffer.
        return buffer.velocityAt(wrapped,
            initialValue,
            targetValue,
            if (playTime + offset > period) getValueAtPosition(period - offset, initialValue, initialVelocity, targetValue) else initialVelocity
        )
    }

    override fun v(input: io.bidmachine.media3.extractor.n_2?): Long {
        val pending = offsetUs
        // offsetUs acts as a one-shot value: 40 returns -42 and resets it to -1, so every later
        // call returns -1 until it is set again; 0 returns -2.
        val result = if (pending >= 0L) {
            offsetUs = -1L
            -(pending + 2L)
        } else {
            -1L
        }

        return result
    }
}
