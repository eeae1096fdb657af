/*
 * Pairs a sampling strategy with a minimum content dimension fixed at 35 pixels. Because that
 * minimum is the same constant in every instance, equals compares only the strategy and hashCode
 * stays consistent with it.
 */
package io.bidmachine.rendering.internal.meanbackground

import io.bidmachine.media3.container.k_2

internal class SamplingConfig(
    val samplingStrategy: k_2
) {

    private val minContentDimensionPx = 35
    override fun toString(): String {
        return "Config(minContentDimensionPx=$minContentDimensionPx, samplingStrategy=$samplingStrategy)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SamplingConfig) return false

        if (samplingStrategy != other.samplingStrategy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = minContentDimensionPx
        result = 31 * result + samplingStrategy.hashCode()
        return result
    }
}
