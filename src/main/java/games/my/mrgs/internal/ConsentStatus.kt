/*
 * A consent change that CoreDispatcher hands on to its collectors (AppsFlyerKt's consent
 * listener); they use it only as a value to pass on.
 */
package games.my.mrgs.internal

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ConsentStatus
