/*
 * Holds what the actors share: the two views, the directors that map spot ids to waypoints, and
 * the azimuth.
 */
package app.scene.actor

import landscape.LandscapeView
import landscape.SceneView
import math.Vector2

class SceneContext(val landscapeView: LandscapeView, val sceneView: SceneView) {
    val directors = ArrayList<Director>()
    /**
     * The sun's azimuth in degrees, which the host moves through the day.
     */
    var azimuth = 0f
}

class Director {
    private val spots = HashMap<Int, Spot>()

    fun addSpot(id: Int, x: Float, z: Float) {
        // A second addSpot with the same id replaces the first.
        spots[id] = Spot(Vector2(x, z))
    }

    /**
     * Throws IllegalStateException for an id that was never added.
     */
    fun getSpot(id: Int) = spots[id] ?: error("No spot $id")
}

/**
 * The waypoint's data[0] is X and data[1] is Z.
 */
class Spot(private val waypoint: Vector2) {
    fun getWaypoint() = waypoint
}
