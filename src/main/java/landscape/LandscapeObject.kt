/*
 * A named node in the landscape with a world position, scale, alpha and child physics actors.
 */
package landscape

import yo.lib.mp.gl.landscape.actor.LandscapeActor

class LandscapeObject(val name: String) {
    var worldX = 0f
    var worldY = 0f
    var worldZ = 0f
    var scale = 1f
    var alpha = 1f
    val children = ArrayList<LandscapeActor>()
    /**
     * A worldZ of 450 units gives 9 m.
     */
    val distanceMeters get() = worldZ / UNITS_PER_METER

    fun addChild(child: LandscapeActor) {
        children.add(child)
    }

    companion object {
        const val UNITS_PER_METER = 50f
    }
}
