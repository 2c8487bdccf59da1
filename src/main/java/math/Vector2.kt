/*
 * Keeps two floats in a mutable array, so physics can write positions into it in place.
 */
package math

class Vector2(x: Float, y: Float) {
    val data = floatArrayOf(x, y)

    fun mul(s: Float) = Vector2(data[0] * s, data[1] * s)
}
