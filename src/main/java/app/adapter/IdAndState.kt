/*
 * Mutable id and state pair: equality compares id by value but state by identity.
 */
package app.adapter

import androidx.work.a0_2

class IdAndState {
    @JvmField
    var id: String? = null

    @JvmField
    var state: a0_2? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is IdAndState) {
            return false
        }
        if (id != other.id) {
            return false
        }
        return state === other.state
    }

    override fun hashCode(): Int {
        // Throws if id or state is still null, so only fully set instances can be hashed.
        return id!!.hashCode() * 31 + state!!.hashCode()
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=$state)"
    }
}
