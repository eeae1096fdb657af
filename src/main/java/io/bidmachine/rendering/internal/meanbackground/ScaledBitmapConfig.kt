/*
 * Value object pairing caller-supplied minimum and maximum pixel dimensions with a bitmap format
 * fixed to RGB_565 and a strategy fixed to BackgroundColorAnalyzer.DEFAULT; equals and hashCode
 * cover all four fields.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Bitmap

internal class ScaledBitmapConfig(
    val minDimensionPx: Int,

    val maxDimensionPx: Int
) {
    /**
     * RGB_565 uses 16 bits per pixel and has no alpha channel.
     */
    val bitmapConfig = Bitmap.Config.RGB_565
    val scalingStrategy: BackgroundColorAnalyzer = BackgroundColorAnalyzer.DEFAULT
    override fun toString(): String {
        return "Config(bitmapConfig=$bitmapConfig, minDimensionPx=$minDimensionPx, maxDimensionPx=$maxDimensionPx, scalingStrategy=$scalingStrategy)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScaledBitmapConfig) return false

        // The two fixed fields match in every instance, so only the dimensions can make two
        // configs differ.
        if (bitmapConfig != other.bitmapConfig) return false
        if (minDimensionPx != other.minDimensionPx) return false
        if (maxDimensionPx != other.maxDimensionPx) return false
        if (scalingStrategy != other.scalingStrategy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bitmapConfig.hashCode()
        result = 31 * result + minDimensionPx
        result = 31 * result + maxDimensionPx
        result = 31 * result + scalingStrategy.hashCode()
        return result
    }
}
