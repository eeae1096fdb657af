/*
 * Guards a circular Int buffer with the instance lock so its newest element can be read, or added
 * to with the sum passed to a.
 */
package ringbuffer

import gg.a_2
import hg.a1_2
import hg.l1_2

class SumRingBuffer(capacity: Int, extraCapacity: Int, onBufferOverflow: a_2) :
    a1_2<Int>(capacity, extraCapacity, onBufferOverflow), l1_2<Int> {

    // The most recently stored element of the circular buffer.
    override val value: Int
        get() = synchronized(this) {
            val buffer = h!!
            // Masking with length minus one wraps the index only for power-of-two lengths: offset
            // 9 in length 8 gives index 1.
            buffer[(i + (o() + k - i).toInt() - 1L).toInt() and (buffer.size - 1)] as Int
        }

    fun addToLast(amount: Int) {
        synchronized(this) {
            val buffer = h!!
            a((buffer[(this.i + (o() + k - this.i).toInt() - 1L).toInt() and (buffer.size - 1)] as Int) + amount)
        }
    }
}
