/*
 * How the background colour of a scaled bitmap is analysed; ScaledBitmapConfig fixes it to
 * DEFAULT.
 */
package io.bidmachine.rendering.internal.meanbackground

internal enum class BackgroundColorAnalyzer {
    DEFAULT
}
