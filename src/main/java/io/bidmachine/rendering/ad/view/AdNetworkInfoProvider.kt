/*
 * Describes the registered rendering adapter's info, or returns null when no adapter is set.
 */
package io.bidmachine.rendering.ad.view

import io.bidmachine.internal.SdkUtils
import io.bidmachine.rendering.RenderingSdk

object AdNetworkInfoProvider : Function0<Any?> {
    override fun invoke(): Any? {
        return RenderingSdk.adapter?.let { SdkUtils.describe(it.adapterInfo) }
    }
}
