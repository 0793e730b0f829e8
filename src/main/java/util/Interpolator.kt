/*
 * Linear interpolation for sliders: ratio 0 gives min and 1 gives base; a ratio outside 0..1 or
 * not a number gives the fallback.
 */
package util

object Interpolator {
    fun interpolate(min: Float, base: Float, ratio: Float, fallback: Float): Float {
        if (ratio.isNaN() || ratio < 0f || ratio > 1f) return fallback
        return min + (base - min) * ratio
    }
}
