/*
 * Builds and changes 8-float color transforms; every function returns a new array and leaves its
 * input as it was.
 */
package util

import math.Matrix

/**
 * A color transform is 8 floats: the r, g, b, a multipliers, then the 4 offsets.
 */
object ColorUtil {
    /**
     * Only alpha is scaled; the colour multipliers stay 1 and all offsets 0.
     */
    fun alphaTransform(a: Float) = floatArrayOf(1f, 1f, 1f, a, 0f, 0f, 0f, 0f)

    /**
     * ct's multipliers without its offsets.
     */
    fun reduceFilterCts(ct: FloatArray) = ct.copyOf().also { it.fill(0f, 4, 8) }

    /**
     * r, g, b times m's scales, a times m.aOffset.
     */
    fun fade(ct: FloatArray, m: Matrix): FloatArray {
        val result = ct.copyOf()
        result[0] *= m.rScale
        result[1] *= m.gScale
        result[2] *= m.bScale
        result[3] *= m.aOffset
        return result
    }
}
