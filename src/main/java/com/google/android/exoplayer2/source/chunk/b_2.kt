/*
 * Implements a chunk iterator that is empty from the start, whose position accessors throw,
 * combined with a value selector keyed by the integer a. Each companion field is a shared instance
 * fixed to one selector from 11 to 29, so callers choose a value source by choosing a field.
 * resolveValue() dispatches on a at every call. The companion also merges two nullable lists and
 * maps one map entry's list to each element's b. c() lazily builds a single MetricsDb stored in a
 * static field, using double-checked locking.
 */
package com.google.android.exoplayer2.source.chunk

import android.content.Context
import com.facebook.appevents.k_2
import com.google.android.exoplayer2.mediacodec.r_2
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.gms.internal.measurement.zzpc
import com.google.android.gms.internal.measurement.zzpi
import com.google.android.gms.internal.measurement.zzpo
import com.google.android.gms.internal.measurement.zzqa
import com.google.android.gms.internal.measurement.zzqp
import com.google.android.gms.internal.measurement.zzqy
import com.google.android.gms.measurement.internal.zzfy
import com.moloco.sdk.acm.db.MetricsDb
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.l_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.b0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.c0_2
import java.util.NoSuchElementException
import provider.TimestampHolder

// [a] selects the value that resolveValue() returns
class b_2(@JvmField val a: Int)
    : MediaChunkIterator, l_2, TimestampHolder {

    /**
     * The r_2 argument is not kept. Instances built this way get selector 2, which no case in
     * resolveValue() names, so they take its else branch.
     */
    constructor(timeProviderService: r_2) : this(2)

    /**
     * Reports ended from the start, so callers that check isEnded() before reading never reach the
     * throwing accessors below.
     */
    override fun isEnded(): Boolean = true

    /**
     * Each accessor throws because there is never a current chunk: next() never moves onto one.
     */
    override fun getDataSpec(): DataSpec {
        throw NoSuchElementException()
    }

    override fun getChunkStartTimeUs(): Long {
        throw NoSuchElementException()
    }

    override fun getChunkEndTimeUs(): Long {
        throw NoSuchElementException()
    }

    // Creates the shared metrics database once and keeps it in MetricsDb.n
    fun c(context: Context): MetricsDb {
        // Reads MetricsDb.n once without the lock as a fast path, then again inside it, so
        // concurrent first callers on any instance build the database only once. The lock is
        // the class, shared by all instances.
        return MetricsDb.n ?: synchronized(b_2::class.java) {
            MetricsDb.n ?: try {
                val appContext = context.applicationContext
                // The application context is used rather than the passed one, so the stored
                // database never refers to a shorter-lived context.
                k_2.o(appContext, MetricsDb::class.java, "metrics-db").b() as MetricsDb
            } catch (e: Exception) {
                // Any failure while building is rethrown as IllegalStateException. Because the
                // throw skips the also block, MetricsDb.n stays unset and a later call tries
                // again.
                throw IllegalStateException("Database creation failed", e)
            }.also { MetricsDb.n = it }
        }
    }

    override fun reset() {
    }

    /**
     * Always false, so a loop driven by next() ends at once and reset() has nothing to restore.
     */
    override fun next(): Boolean = false

    /**
     * Cases 11 to 13 call their source directly. From 14 upward each case first reads zzfy.a, and
     * several convert their result with toInt(), so the runtime type of the result differs by
     * case. Any a outside 11 to 28 takes the else branch, including 29 from field t and 2 from the
     * secondary constructor.
     */
    override fun resolveValue(): Any? {
        return when (a) {
            11 -> zzpi.zza()
            12 -> zzpo.zzb()
            13 -> zzqa.zza()
            14 -> {
                zzfy.a
                zzqp.zzd()
            }
            15 -> {
                zzfy.a
                zzqy.zza()
            }
            16 -> {
                zzfy.a
                zzpc.zzl()
            }
            17 -> {
                zzfy.a
                zzpc.zzal().toInt()
            }
            18 -> {
                zzfy.a
                zzpc.zzak().toInt()
            }
            19 -> {
                zzfy.a
                zzpc.zzr().toInt()
            }
            20 -> {
                zzfy.a
                zzpc.zzn()
            }
            21 -> {
                zzfy.a
                zzpc.zzN()
            }
            22 -> {
                zzfy.a
                zzpc.zzA()
            }
            23 -> {
                zzfy.a
                zzpc.zzJ()
            }
            24 -> {
                zzfy.a
                zzpc.zzK().toInt()
            }
            25 -> {
                zzfy.a
                zzpc.zzO().toInt()
            }
            26 -> {
                zzfy.a
                zzpc.zzR()
            }
            27 -> {
                zzfy.a
                zzpc.zzI()
            }
            28 -> {
                zzfy.a
                zzpc.zzaf()
            }
            else -> {
                zzfy.a
                zzpc.zzah()
            }
        }
    }

    companion object {
        @JvmField val b = b_2(11)

        @JvmField val c = b_2(12)

        @JvmField val d = b_2(13)

        @JvmField val e = b_2(14)

        @JvmField val f = b_2(15)

        @JvmField val g = b_2(16)

        @JvmField val h = b_2(17)

        @JvmField val i = b_2(18)

        @JvmField val j = b_2(19)

        @JvmField val k = b_2(20)

        @JvmField val l = b_2(21)

        @JvmField val m = b_2(22)

        @JvmField val n = b_2(23)

        @JvmField val o = b_2(24)

        @JvmField val p = b_2(25)

        @JvmField val q = b_2(26)

        @JvmField val r = b_2(27)

        @JvmField val s = b_2(28)

        @JvmField val t = b_2(29)

        @JvmStatic
        fun a(first: List<*>?, second: List<*>?): ArrayList<Any?> {
            val result = ArrayList<Any?>()
            first?.toCollection(result)
            second?.toCollection(result)
            return result
        }

        @JvmStatic
        fun b(map: LinkedHashMap<c0_2, *>, key: c0_2): List<Any?> {
            return (map[key] as List<b0_2>?)?.map { it.b } ?: emptyList()
        }
    }
}
