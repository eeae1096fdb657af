/*
 * Value object holding a maximum offset and a maximum sample size in pixels plus a sampling
 * strategy, with equals, hashCode and toString over all three.
 */
package io.bidmachine.rendering.internal.meanbackground

import io.bidmachine.media3.container.k_2

internal class OffsetSamplingConfig(
    val maxOffsetPx: Int,
    val maxSampleSizePx: Int,
    val samplingStrategy: k_2
) {
    override fun toString(): String {
        return "Config(maxOffsetPx=$maxOffsetPx, maxSampleSizePx=$maxSampleSizePx, samplingStrategy=$samplingStrategy)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OffsetSamplingConfig) return false

        if (maxOffsetPx != other.maxOffsetPx) return false
        if (maxSampleSizePx != other.maxSampleSizePx) return false
        if (samplingStrategy != other.samplingStrategy) return false

        return true
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash seeded with maxOffsetPx, so equal configs always produce the
        // same hash.
        var result = maxOffsetPx
        result = 31 * result + maxSampleSizePx
        result = 31 * result + samplingStrategy.hashCode()
        return result
    }
}
