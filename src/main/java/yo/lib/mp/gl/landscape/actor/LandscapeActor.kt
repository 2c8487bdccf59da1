/*
 * A physics actor placed in a scene view, adding a Z depth, a coordinate space setting and a
 * z-order switch, all kept as plain settings.
 */
package yo.lib.mp.gl.landscape.actor

import landscape.SceneView
import rs.lib.mp.gl.actor.PhysicsActor

class LandscapeActor(val view: SceneView, displayObject: Any) : PhysicsActor(displayObject) {
    var isZOrderUpdateEnabled = false
    var worldZ = 0f
        private set
    /**
     * 1 is world units.
     */
    var coordinateSpace = 0
        private set

    fun setWorldZ(z: Float) {
        worldZ = z
    }

    fun setCoordinateSpace(space: Int) {
        coordinateSpace = space
    }
}
