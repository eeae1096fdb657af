/*
 * Returns SDK info built from the network adapter's sdkConfig, or null when RenderingSdk has no
 * network adapter.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.internal.SdkUtils
import io.bidmachine.rendering.RenderingSdk
import kotlin.jvm.internal.Lambda

object SdkInfoProvider : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? = RenderingSdk.networkAdapter?.let { SdkUtils.toSdkInfo(it.sdkConfig) }
}
