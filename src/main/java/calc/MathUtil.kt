/*
 * Two clamped curves: smoothStep eases from 0 to 1 between the edges, giving 0.5 midway, and
 * reverseProgress falls linearly.
 */
package calc

object MathUtil {
    fun smoothStep(edge0: Float, edge1: Float, x: Float): Float {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /**
     * 1 at start, falling to 0 at end, clamped.
     */
    fun reverseProgress(value: Float, end: Float, start: Float): Float {
        return ((end - value) / (end - start)).coerceIn(0f, 1f)
    }
}
