/*
 * Wraps one JBox2D world with gravity of 9.8 m/s² downward and converts landscape units to meters
 * at 50 units per meter. step pushes every dynamic body by the wind, advances the world, then
 * copies each body's position into its Vector2 follower. That copy is how actors and polylines see
 * the movement.
 */
package platform

import math.Vector2
import org.jbox2d.common.Vec2
import org.jbox2d.dynamics.Body
import org.jbox2d.dynamics.BodyType
import org.jbox2d.dynamics.World

/**
 * One JBox2D world, in meters. A body whose userData is a Vector2 has its position written there,
 * in landscape units, after each step.
 */
class Physics {
    val world = World(Vec2(0f, -9.8f))
    private val wind = Vec2()

    /**
     * Every dynamic body is accelerated by (direction × x, y) units/s².
     */
    fun setWind(direction: Int, x: Float, y: Float) {
        // An x of 3 units/s² becomes 0.06 m/s².
        wind.set(direction * x / PIXELS_PER_METER, y / PIXELS_PER_METER)
    }

    fun setBodyPosition(body: Body, x: Float, y: Float) {
        body.setTransform(Vec2(x / PIXELS_PER_METER, y / PIXELS_PER_METER), body.angle)
    }

    fun step(dt: Float) {
        // The force is wind times mass, so every dynamic body gets the same acceleration whatever
        // its mass.
        for (body in bodies()) if (body.type == BodyType.DYNAMIC) body.applyForceToCenter(wind.mul(body.mass))
        world.step(dt, 8, 3)
        for (body in bodies()) (body.userData as? Vector2)?.data?.let {
            it[0] = body.position.x * PIXELS_PER_METER
            it[1] = body.position.y * PIXELS_PER_METER
        }
    }

    private fun bodies() = generateSequence(world.bodyList) { it.next }

    companion object {
        const val PIXELS_PER_METER = 50f
    }
}
