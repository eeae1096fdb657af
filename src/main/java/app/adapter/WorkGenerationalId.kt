/*
 * Immutable pair of a work spec id and a generation, with data-class value equality.
 */
package app.adapter

data class WorkGenerationalId(@JvmField val workSpecId: String, @JvmField val generation: Int)
