/*
 * Holds a lifecycle owner together with a saved-state registry owner.
 */
package androidx.compose.ui.platform

import androidx.lifecycle.LifecycleOwner

class p_2(
    val lifecycleOwner: LifecycleOwner,
    val savedStateRegistryOwner: androidx.savedstate.SavedStateRegistryOwner,
)
