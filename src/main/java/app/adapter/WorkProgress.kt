/*
 * Pairs a work spec id with a progress value; plain class, so equality is by identity.
 */
package app.adapter

import androidx.work.h_2

class WorkProgress(
    @JvmField val workSpecId: String,
    @JvmField val progress: h_2
)
