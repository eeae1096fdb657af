/*
 * Holds one `storage` object whose kind is given by the `type` tag, with `size` read differently
 * for each kind. The kinds are an int stack, a growable long list, a char buffer, a
 * priority-ordered map of weakly held bitmaps, a scratch buffer for reading variable-length
 * integers, an easing-driven float animation spec, and a value handed to a `BottomSheetBehavior`.
 * Each method casts `storage` to the kind it expects, so it must be called only on an instance
 * built by the matching constructor; otherwise it throws ClassCastException. `size` means an
 * element count, bytes consumed by varint reads, puts since the last bitmap trim, or a duration in
 * milliseconds.
 */
package app.buffer

import ranges.Ranges

import android.graphics.Bitmap
import android.view.View

import coil.memory.MemoryCache.Key

import com.google.android.exoplayer2.extractor.ExtractorInput
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.messaging.s_2

import io.bidmachine.media3.extractor.j_2

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap

import cache.BitmapEntry

import nodes.Node

import pools.CharPools
import pools.PoolLimits

import animation.TimestampHolder
import animation.EasingFunction
import animation.FloatSpec
import animation.StateHolderRef

import app.adapter.UnifiedHandler

import actions.ViewAction

class ValueBuffer : ViewAction, FloatSpec, StateHolderRef {

    /**
     * Tag naming what `storage` holds; the constructors set it and the methods rely on it.
     */
    @JvmField
    var type: Int
    /**
     * Its meaning depends on the kind, as described for the class; it starts at 0.
     */
    @JvmField
    var size: Int = 0
    @JvmField
    var storage : Any? = null
    /**
     * Builds a long list (type 5) with initial capacity `i`.
     */
    constructor(i: Int) {
        this.type = 5
        storage = LongArray(i)
    }

    /**
     * Sets only the tag; `storage` stays null and `size` 0.
     */
    constructor(initialSize: Char, type: Int) {
        this.type = type
    }

    constructor(size: Int, type: Int, storage: Any?) {
        this.type = type
        this.storage = storage
        this.size = size
    }

    constructor(initialSize: Byte, type: Int) {
        this.type = type
        when (type) {
            // Type 12 gets 8 bytes for `readVarint`: a non-zero first byte needs at most 7 shifts,
            // so at most 7 extra bytes follow it. Type 7 gets the same for `readVarintFrom`.
            8 -> storage = IntArray(10)
            5 -> storage = LongArray(32)
            7 -> storage = io.bidmachine.media3.common.util.n_2(8)
            12 -> storage = ParsableByteArray(8)
            11 -> storage = LinkedHashMap<Key, ArrayList<BitmapEntry>>()
            else -> size = 0
        }
    }

    constructor(size: Int, easing: EasingFunction, type: Int) {
        this.type = type
        when (type) {
            // Type 14 wraps an inner type-13 buffer with the same duration and easing in `s_2`,
            // which `i` and `k` delegate to.
            14 -> {
                this.size = size
                this.storage = s_2<TimestampHolder>(
                    ValueBuffer(size, easing, 13)
                )
            }
            else -> {
                // Here `size` is a duration in milliseconds and `storage` is the easing that `c`
                // applies.
                this.size = size
                this.storage = easing
            }
        }
    }

    constructor(node: Node, type: Int) {
        // The tag is always 10 whatever is passed; the `type` argument is kept in `size` instead.
        this.type = 10
        this.storage = node
        this.size = type
    }

    constructor(size: Int, data: Array<BufferElement>) {
        this.type = 0
        this.size = size
        this.storage = data
    }

    fun push(interval : Int) {
        val array = storage as IntArray
        // Doubles capacity when full; with the 10 slots given by the type-8 constructor, the 11th
        // push grows the array to 20.
        if (size >= array.size) {
            storage = array.copyOf(array.size * 2)
        }
        (storage as IntArray)[size++] = interval
    }

    fun pop() : Int {
        // Returns the last pushed value; the slot is not cleared and is overwritten by the next
        // push.
        return (storage as IntArray)[--size]
    }

    fun trimBitmaps() {
        val iterator = (storage as LinkedHashMap<Any, MutableList<BitmapEntry>>).values.iterator()
        // Resets the put counter that `putBitmap` uses to decide when to trim.
        size = 0

        while (iterator.hasNext()) {
            val entries = iterator.next()
            if (entries.size <= 1) {
                val single = entries.firstOrNull()
                // Drops the key when its only entry's bitmap has been collected, or when the list
                // is already empty.
                if (single?.bitmapRef?.get() == null) {
                    iterator.remove()
                }
            } else {
                var index = 0
                while (index < entries.size) {
                    if (entries[index].bitmapRef.get() == null) {
                        entries.removeAt(index)
                        // Steps back after a removal so the `index++` below looks again at the
                        // same slot, which now holds the next entry. For example, [dead, live]
                        // removes at 0, goes to -1, then checks the live one at 0.
                        index--
                    }
                    index++
                }
                if (entries.isEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    @Synchronized
    fun putBitmap(
        cacheKey: Key,
        bitmap: Bitmap,
        extras: Map<String, Any>,
        priority: Int,
    ) {
        val entries =
            (storage as LinkedHashMap<Any, MutableList<BitmapEntry>>).getOrPut(cacheKey) {
                ArrayList<BitmapEntry>()
            }
        val value =
            BitmapEntry(
                System.identityHashCode(bitmap),
                WeakReference(bitmap),
                extras,
                priority,
            )
        // Keeps each list sorted by descending priority. Entries with a higher priority are
        // skipped. The same bitmap (equal identity hash and same referent) is replaced in place.
        // Otherwise the new entry goes before the first entry of equal or lower priority. For
        // example, priorities [5, 3] plus 4 gives [5, 4, 3].
        var i = 0
        while (true) {
            if (i >= entries.size) {
                entries.add(value)
                break
            }

            val current = entries[i]
            when {
                priority < current.priority -> {
                    i++
                }

                current.identityHashCode == value.identityHashCode && current.bitmapRef.get() === value.bitmapRef.get() -> {
                    entries[i] = value
                    break
                }

                else -> {
                    entries.add(i, value)
                    break
                }
            }
        }
        // Post-increment means a trim runs when the counter was already 10, which is the 11th put
        // since the last trim; the trim then resets the counter to 0.
        if (size++ >= 10) {
            trimBitmaps()
        }
    }

    @Synchronized
    fun increment() {
        size++
    }

    override fun toString(): String {
        return when (type) {
            // Only type 15 renders its text, taken from the first `size` chars.
            15 -> String(storage as CharArray, 0, size)
            else -> super.toString()
        }
    }


    fun ensureCharCapacity(currentLength: Int, additionalLength: Int) {
        val requiredLength = currentLength + additionalLength
        val array = storage as CharArray
        // Grows when capacity is at most the required length, so one spare slot always remains.
        // The new size is max(2·currentLength, required): capacity 16, length 10 and 8 more give
        // max(20, 18) = 20.
        if (array.size <= requiredLength) {
            val newCapacity = maxOf(currentLength * 2, requiredLength)
            storage = array.copyOf(newCapacity)
        }
    }

    fun appendText(text: String) {
        val appendLength = text.length
        // Returns before touching `storage` when the text is empty.
        if (appendLength == 0) {
            return
        }
        ensureCharCapacity(size, appendLength)
        val array = storage as CharArray
        text.toCharArray(array, size, 0, text.length)
        size += appendLength
    }

    fun addLong(value: Long) {
        val array = storage as LongArray
        val currentLength = array.size
        // Doubles when full; the 32 slots from the type-5 constructor grow to 64 on the 33rd add.
        if (size == currentLength) {
            storage = array.copyOf(currentLength * 2)
        }
        (storage as LongArray)[size++] = value
    }

    fun addAllLongs(values: LongArray) {
        val requiredLength = size + values.size
        val array = storage as LongArray
        if (requiredLength > array.size) {
            // Example: size 30, capacity 32 and 10 more values need 40, so the array grows to
            // max(64, 40) = 64.
            storage = array.copyOf(maxOf(array.size * 2, requiredLength))
        }
        System.arraycopy(values, 0, storage as LongArray, this.size, values.size)
        size = requiredLength
    }

    @Throws(IOException::class)
    fun readVarint(input: ExtractorInput): Long {
        val data = storage as ParsableByteArray
        input.peekFully(data.data, 0, 1)
        // Reads a length-prefixed integer in which the first set bit of the first byte gives the
        // number of following bytes. Peeking does not advance `input`; instead `size` accumulates
        // the bytes examined.
        var firstByte = data.data[0].toInt() and 0xFF
        if (firstByte == 0) {
            // A zero first byte has no marker bit; the sentinel is returned and `size` is left
            // unchanged.
            return Long.MIN_VALUE
        }

        var mask = 0x80
        var numAdditionalBytes = 0
        while ((firstByte and mask) == 0) {
            mask = mask shr 1
            numAdditionalBytes++
        }

        // Clears the marker bit and keeps the rest. For example, 0x41 stops at mask 0x40 with one
        // extra byte; followed by 0x02 it yields 0x01 << 8 + 0x02 = 258.
        firstByte = firstByte and mask.inv()
        input.peekFully(data.data, 1, numAdditionalBytes)
        var varint = firstByte
        for (i in 0 until numAdditionalBytes) {
            varint = varint shl 8
            varint += data.data[1 + i].toInt() and 0xFF
        }
        this.size += 1 + numAdditionalBytes
        return varint.toLong()
    }

    fun readVarintFrom(j: j_2): Long {

        // Same decoding as `readVarint`, using the type-7 buffer and a `j_2` source.
        val data = storage as io.bidmachine.media3.common.util.n_2
        j.peekFully(data.a, 0, 1, false)
        var firstByte = data.a[0].toInt() and 0xFF

        if (firstByte == 0) {
            return Long.MIN_VALUE
        }

        var mask = 0x80
        var numAdditionalBytes = 0
        while ((firstByte and mask) == 0) {
            mask = mask shr 1
            numAdditionalBytes++
        }

        firstByte = firstByte and mask.inv()
        j.peekFully(data.a, 1, numAdditionalBytes, false)

        var varint = firstByte
        for (i in 0 until numAdditionalBytes) {
            varint = varint shl 8
            varint += data.a[1 + i].toInt() and 0xFF
        }
        this.size += 1 + numAdditionalBytes
        return varint.toLong()
    }

    fun getLongAt(index: Int): Long {
        // Checks against the element count, not the capacity, so unused slots past `size` are
        // rejected.
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("Invalid index $index, size is $size")
        }
        return (storage as LongArray)[index]
    }

    fun recycleCharArray() {
        val pool = CharPools.charArrays
        val array = storage as CharArray
        // the array is kept for reuse only while the pool stays under its limit
        synchronized(pool) {
            // `pool.a` is the running total of pooled chars. It is updated together with the deque
            // inside the lock, and an array that would reach the limit exactly is also dropped.
            val pooledChars = pool.a
            if (array.size + pooledChars < PoolLimits.maxTotalChars) {
                pool.a = pooledChars + array.size
                (pool.b as kotlin.collections.s_2<CharArray>).addLast(array)
            }
        }
    }

    override fun a(initialValue: TimestampHolder, targetValue: TimestampHolder, initialVelocity: TimestampHolder): Long {
        // Duration is `size` milliseconds in nanoseconds: size 300 gives 300,000,000.
        return size * 1000L * 1000L
    }

    override fun g(initialValue: Float, targetValue: Float, initialVelocity: Float): Long {
        return size * 1000L * 1000L
    }

    override fun c(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float): Float {
        // Integer division turns nanoseconds into whole milliseconds. The value is clamped to [0,
        // size] and divided by size before easing. For example, size 300 at 150,000,000 ns gives
        // 0.5, and the result interpolates between the initial and target values by the eased
        // fraction. Size 0 uses a progress input of 1.
        val clippedSeconds = playTimeNanos / (1000L * 1_000L) - 0
        val outputWidth = size
        val easingFunction = storage as EasingFunction
        val progressInput = if (outputWidth == 0) 1.0f else Ranges.clampLong(clippedSeconds, 0L, outputWidth
        ) / outputWidth.toFloat()
        val progress = easingFunction.transform(Ranges.clampFloat(progressInput, 0.0f, 1.0f))
        return targetValue * progress + (1 - progress) * initialValue
    }

    override fun b(initialValue: Float, targetValue: Float, initialVelocity: Float): Float {
        // Velocity at the end of the animation, taken at the full duration.
        return e(g(initialValue, targetValue, initialVelocity), initialValue, targetValue, initialVelocity)
    }

    override fun d(converter: UnifiedHandler): StateHolderRef {
        return s_2(this)
    }

    override fun e(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float): Float {
        // Velocity per second, taken as the change in `c` over the last millisecond times 1000. At
        // time 0 the given initial velocity is returned as is.
        val timeIdx = Ranges.clampLong(playTimeNanos / (1000L * 1_000L) - 0, 0L, size)
        return when {
            timeIdx < 0 -> 0.0f
            timeIdx == 0L -> initialVelocity
            else -> 1_000.0f * (c(timeIdx * (1_000L * 1_000L), initialValue, targetValue,
                initialVelocity) - c((timeIdx - 1L) * (1_000L * 1_000L), initialValue, targetValue, initialVelocity)
            )
        }
    }

    override fun f(initialValue: TimestampHolder, targetValue: TimestampHolder, initialVelocity: TimestampHolder): TimestampHolder {
        // Value at the end, found by evaluating `k` at the duration from `a`.
        return k(
            a(initialValue, targetValue, initialVelocity),
            initialValue,
            targetValue,
            initialVelocity
        )
    }

    override fun m(): Boolean {
        return false
    }

    override fun i(playTimeNanos: Long, initialValue: TimestampHolder, targetValue: TimestampHolder, initialVelocity: TimestampHolder): TimestampHolder {
        // Valid only for type 14, whose storage is the `s_2` wrapper; `k` below delegates the same
        // way.
        return (storage as s_2<*>).i(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun k(durationNanos: Long, initialValue: TimestampHolder, targetValue: TimestampHolder, initialVelocity: TimestampHolder): TimestampHolder {
        return (storage as s_2<*>).k(durationNanos, initialValue, targetValue, initialVelocity)
    }

    override fun j(view: View): Boolean {
        (storage as BottomSheetBehavior<*>).H(this.size)
        return true
    }
}
