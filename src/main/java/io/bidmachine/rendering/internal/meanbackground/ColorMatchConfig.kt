/*
 * Value object for colour matching: an optional background colour plus alpha, tolerance and
 * brightness thresholds, with equals and hashCode over all four.
 */
package io.bidmachine.rendering.internal.meanbackground

internal class ColorMatchConfig(
    val backgroundColor: Int?,
    val alphaThreshold: Float,
    val tolerance: Float,
    val brightnessThreshold: Float
) {
    override fun toString(): String {
        return "Config(backgroundColor=$backgroundColor, alphaThreshold=$alphaThreshold, tolerance=$tolerance, brightnessThreshold=$brightnessThreshold)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ColorMatchConfig) return false

        if (backgroundColor != other.backgroundColor) return false
        // compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches how
        // Float.hashCode behaves.
        if (alphaThreshold.compareTo(other.alphaThreshold) != 0) return false
        if (tolerance.compareTo(other.tolerance) != 0) return false
        if (brightnessThreshold.compareTo(other.brightnessThreshold) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        // A null colour hashes like colour value 0, but equals still tells the two apart.
        var result = backgroundColor ?: 0
        result = 31 * result + alphaThreshold.hashCode()
        result = 31 * result + tolerance.hashCode()
        result = 31 * result + brightnessThreshold.hashCode()
        return result
    }
}
