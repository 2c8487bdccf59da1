/*
 * A drawable line that holds its vertex array by reference, so bodies moving those vectors move
 * the line.
 */
package rs.lib.mp.pixi

import math.Vector2

class Polyline {
    var color = 0
    private var thickness = 0f
    private var vertexes = arrayOf<Vector2>()

    fun setThickness(t: Float) {
        thickness = t
    }

    fun setVertexes(array: Array<Vector2>) {
        vertexes = array
    }

    /**
     * The array given to setVertexes, itself: the rope's bodies move its vectors.
     */
    fun getVertexes() = vertexes
}
