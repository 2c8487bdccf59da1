/*
 * Builds JBox2D bodies for a display object, converting landscape units to meters. It keeps them
 * in physicsBody in creation order so that joints can pick them by index. Each body gets a Vector2
 * follower that Physics.step updates: a box writes into the actor's own position, and rope bodies
 * write into the given vertexes. setWorldX and setWorldY must come before addBoxShape, and
 * setRotation before any add call, since bodies read the position and angle only when created.
 */
package rs.lib.mp.gl.actor

import math.Vector2
import org.jbox2d.collision.shapes.CircleShape
import org.jbox2d.collision.shapes.PolygonShape
import org.jbox2d.collision.shapes.Shape
import org.jbox2d.common.Vec2
import org.jbox2d.dynamics.Body
import org.jbox2d.dynamics.BodyDef
import org.jbox2d.dynamics.BodyType
import org.jbox2d.dynamics.FixtureDef
import org.jbox2d.dynamics.joints.DistanceJointDef
import org.jbox2d.dynamics.joints.RevoluteJointDef
import platform.Physics.Companion.PIXELS_PER_METER
import platform.Platform

/**
 * Holds the bodies of one display object in Platform.instance.physics, taking landscape units.
 * These bodies never collide with one another.
 */
open class PhysicsActor(val displayObject: Any) {
    val physicsBody = ArrayList<Body>()
    private val world = Platform.instance.physics.world
    /**
     * The box body's follower: after each step it holds the body's position in landscape units.
     */
    private val position = Vector2(0f, 0f)
    private var rotation = 0f
    val worldX get() = position.data[0]
    val worldY get() = position.data[1]

    fun setWorldX(x: Float) {
        position.data[0] = x
    }

    fun setWorldY(y: Float) {
        position.data[1] = y
    }

    fun setRotation(r: Float) {
        rotation = r
    }

    /**
     * A dynamic box at the actor's position, its lower left corner, with its middle moved by
     * (centerX, centerY). The actor's position follows the body.
     */
    fun addBoxShape(size: Vector2, density: Float, friction: Float, restitution: Float, gravityScale: Float, centerX: Float, centerY: Float) {
        val half = size.mul(0.5f)
        val shape = PolygonShape()
        // The box's middle sits at half its size plus the offset, so with no offset its lower left
        // corner is the body origin; e.g. 40 by 10 units gives half extents of 0.4 m and 0.1 m,
        // centred at (0.4, 0.1) m.
        shape.setAsBox(half.data[0] / PIXELS_PER_METER, half.data[1] / PIXELS_PER_METER, meters(Vector2(half.data[0] + centerX, half.data[1] + centerY)), 0f)
        val body = createBody(BodyType.DYNAMIC, position, position, shape, density)
        body.gravityScale = gravityScale
        body.fixtureList.friction = friction
        body.fixtureList.restitution = restitution
    }

    /**
     * A body at each point drives vertexes[i]. Neighbours keep their starting distance. A pinned
     * rope's first body is kinematic.
     */
    fun addRopeShape(vertexes: Array<Vector2>, points: List<Vector2>, mass: Float, pinned: Boolean) {
        addRope(vertexes, points, mass, pinned, null)
    }

    /**
     * Neighbours are held segment's length apart.
     */
    fun addRopeShape(vertexes: Array<Vector2>, points: List<Vector2>, mass: Float, segment: Vector2) {
        addRope(vertexes, points, mass, false, meters(segment).length())
    }

    private fun addRope(vertexes: Array<Vector2>, points: List<Vector2>, mass: Float, pinned: Boolean, segmentLength: Float?) {
        for (i in points.indices) {
            val shape = CircleShape()
            shape.radius = ROPE_RADIUS
            val type = if (pinned && i == 0) BodyType.KINEMATIC else BodyType.DYNAMIC
            // Density is the mass over the circle's area, π × 0.04², so each rope body weighs mass
            // kilograms.
            val body = createBody(type, points[i], vertexes[i], shape, mass / (Math.PI.toFloat() * ROPE_RADIUS * ROPE_RADIUS))
            // The first point has no earlier body to join.
            if (i == 0) continue
            val joint = DistanceJointDef()
            // The body just made is last in physicsBody, so the one before it belongs to the
            // previous point.
            joint.bodyA = physicsBody[physicsBody.size - 2]
            joint.bodyB = body
            // Points 20 units apart are held 0.4 m apart.
            joint.length = segmentLength ?: meters(points[i]).sub(meters(points[i - 1])).length()
            world.createJoint(joint)
        }
    }

    /**
     * Pins this actor's body a to other's body b at anchors given in landscape units, each in its
     * own body's frame; a and b are indexes into the physicsBody lists.
     */
    fun addJointBall(other: PhysicsActor, a: Int, b: Int, anchorA: Vector2, anchorB: Vector2) {
        val joint = RevoluteJointDef()
        joint.bodyA = physicsBody[a]
        joint.bodyB = other.physicsBody[b]
        joint.localAnchorA = meters(anchorA)
        joint.localAnchorB = meters(anchorB)
        world.createJoint(joint)
    }

    fun dispose() {
        for (body in physicsBody) world.destroyBody(body)
        physicsBody.clear()
    }

    /**
     * Physics.step writes the body's position into follower.
     */
    private fun createBody(type: BodyType, at: Vector2, follower: Vector2, shape: Shape, density: Float): Body {
        val def = BodyDef()
        def.type = type
        def.position = meters(at)
        def.angle = rotation
        def.userData = follower
        val body = world.createBody(def)
        val fixture = FixtureDef()
        fixture.shape = shape
        fixture.density = density
        // Fixtures sharing a negative group index never collide, and every body made here uses -1.
        fixture.filter.groupIndex = -1
        body.createFixture(fixture)
        physicsBody.add(body)
        return body
    }

    private fun meters(v: Vector2) = Vec2(v.data[0] / PIXELS_PER_METER, v.data[1] / PIXELS_PER_METER)

    companion object {
        const val ROPE_RADIUS = 0.04f
    }
}
