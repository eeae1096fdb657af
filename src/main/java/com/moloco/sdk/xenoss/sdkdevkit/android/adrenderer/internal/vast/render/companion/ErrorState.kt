/*
 * Carries a RenderError as a companion state, with equality and hash code based only on that
 * error, so two instances holding equal errors count as equal wherever states are compared.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError

/**
 * State for errors.
 */
internal class ErrorState(val error: RenderError) : CompanionState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorState) return false
        if (error != other.error) return false
        return true
    }

    override fun hashCode(): Int {
        return error.hashCode()
    }

    override fun toString(): String {
        return "Error(error=$error)"
    }
}
