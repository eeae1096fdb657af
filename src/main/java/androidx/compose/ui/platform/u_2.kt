/*
 * Wraps a zero-argument function as a Runnable; run invokes it once, whatever the stored index.
 */
package androidx.compose.ui.platform

class u_2(function: Function0<*>, i: Int) : Runnable {

    @JvmField
    val a: Int = i

    @JvmField
    val b: Function0<*> = function

    override fun run() {
        when (a) {
            0 -> b.invoke()
            1 -> b.invoke()
            else -> b.invoke()
        }
    }
}
