/*
 * A cosine ease from 0 to c, clamped outside 0..d; halfway through, at t = d/2, it gives c/2.
 */
package util

import kotlin.math.PI
import kotlin.math.cos

object Easing {
    /**
     * Rises from 0 to c as t goes from 0 to d.
     */
    fun easeInOut(t: Float, d: Float, c: Float): Float {
        val u = (t / d).coerceIn(0f, 1f)
        return c * (1f - cos(PI.toFloat() * u)) / 2f
    }
}
