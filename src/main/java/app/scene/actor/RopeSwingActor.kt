/*
 * Hangs a physics rig from the actor's skeleton: a 40×40 box body on a 15-point rope, braced by
 * two 5-point side ropes from opposite corners. createRope builds the bodies and joints and
 * records each created actor in actors, and onDispose disposes every one of them. On each frame,
 * onUpdate passes the scene wind to the physics engine and pins the rope's first body to the
 * "object_l" bone, so the rope follows the skeleton's animation.
 */
package app.scene.actor

import character.Mood
import landscape.LandscapeObject
import math.Vector2
import platform.DebugConfig
import platform.Logger
import platform.Platform
import rs.lib.mp.gl.actor.PhysicsActor
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class RopeSwingActor(g: SceneContext, obj: LandscapeObject, private val mood: Mood, director: Int) : SceneActor(Companion, g, obj, director) {
    private lateinit var ropeActor: LandscapeActor
    private var actors: MutableList<PhysicsActor> = ArrayList()

    init {
        setMode(1)
    }

    /**
     * Idles, then waits at spot 9 and then at spot 3, with no exit branch.
     */
    override fun chooseIdleAction() {
        goState(IDLE)
        goState(WAIT, 9)
        goState(WAIT, 3)
    }

    override fun createRope() {
        super.createRope()
        // d is the box side and t the gap between rope points. Dividing by scale gives the
        // half-side, so d / scale = 20.
        val d = 40f
        val t = 20f
        val scale = 2f

        val s = rs.lib.mp.pixi.Sprite()
        s.color = 0xffff00
        s.width = d
        s.height = d
        val sprite = LandscapeActor(sceneView, s)
        container.addChild(sprite)
        actors.add(sprite)
        sprite.isZOrderUpdateEnabled = true
        sprite.setCoordinateSpace(1)
        // The box starts at y = -20 * 15 - 20 = -320, below the 15 rope points.
        val pos = -t * 15 - d / scale
        sprite.setWorldX(container.worldX - d / scale)
        sprite.setWorldY(pos)
        sprite.setWorldZ(container.worldZ)
        sprite.setRotation(0f)
        sprite.addBoxShape(Vector2(d, d), 5f, 0.5f, 1f, 1f, -1.5f, -t / 2)

        val ropePoints = ArrayList<Vector2>()
        // The 15 points run down from worldY - 50 in steps of 20, so the last one is at worldY -
        // 330.
        for (i in 0..14) ropePoints.add(Vector2(container.worldX, container.worldY - 50f - t * i))
        val r = rs.lib.mp.pixi.Polyline().apply {
            color = 0xffff00
            setThickness(2f)
            setVertexes(ropePoints.toTypedArray())
        }
        ropeActor = LandscapeActor(sceneView, r)
        container.addChild(ropeActor)
        actors.add(ropeActor)
        ropeActor.isZOrderUpdateEnabled = true
        ropeActor.setCoordinateSpace(1)
        ropeActor.setWorldX(0f)
        ropeActor.setWorldY(0f)
        ropeActor.setWorldZ(container.worldZ)
        ropeActor.addRopeShape(r.getVertexes(), ropePoints, 0.1f, true)

        // Indices 0 and 14 are the first and last of the 15 rope points.
        sprite.addJointBall(ropeActor, 0, 14, Vector2(d / scale, d / scale), Vector2(0f, 0f))

        for (i in 0..1) {
            val points = ArrayList<Vector2>()
            // All 5 points start at the box position and only spread out once the physics step
            // runs.
            for (j in 0..4) points.add(Vector2(sprite.worldX, sprite.worldY))
            val sideRope = rs.lib.mp.pixi.Polyline().apply {
                color = 0xffff00
                setThickness(2f)
                setVertexes(points.toTypedArray())
            }
            val sideRopeActor = LandscapeActor(sceneView, sideRope)
            container.addChild(sideRopeActor)
            actors.add(sideRopeActor)
            sideRopeActor.isZOrderUpdateEnabled = true
            sideRopeActor.setCoordinateSpace(1)
            sideRopeActor.setWorldX(0f)
            sideRopeActor.setWorldY(0f)
            sideRopeActor.setWorldZ(container.worldZ)
            sideRopeActor.addRopeShape(sideRope.getVertexes(), points, 0.1f, Vector2(0f, -t / scale))

            // -1 for the first side rope, +1 for the second
            val side = (i * 2 - 1).toFloat()
            // With the side sign this gives offsets (-20, 20) for the first side rope and (20,
            // -20) for the second, so the two ropes hold diagonally opposite corners.
            sprite.addJointBall(sideRopeActor, 0, 4, Vector2(d / scale * side, -d / scale * side), Vector2(0f, 0f))
        }
    }

    override fun onDispose() {
        super.onDispose()
        // Each created body is disposed before the list is cleared, and the view is invalidated so
        // the removed rope stops being drawn.
        for (actor in actors) actor.dispose()
        actors.clear()
        landscapeView.invalidate()
    }

    override fun enterScene() {
        goState(SKEL_DEFAULT, 0)
        goState(DRESS, 0)
        goState(ROPE, 0)
        goState(SWING)

        val wp = director.getSpot(2).getWaypoint()
        container.worldX = wp.data[0]
        container.worldZ = wp.data[1]
        super.enterScene()
    }

    override fun onUpdate(dt: Long) {
        super.onUpdate(dt)
        val wind = landscapeView.context.wind
        // Wind is scaled by 50 and pushes only horizontally.
        val wx = wind * 50f
        val wy = 0f
        val physics = Platform.instance.physics
        physics.setWind(sceneView.windDirection.direction, wx, wy)
        // The bone offset is scaled by the container scale before it is added to the world
        // position. For example, with scale 0.5 a bone at (40, -100) pins the rope at worldX + 20,
        // worldY - 50.
        val bone1position = spine.getBonePosition("object_l").mul(container.scale)
        physics.setBodyPosition(
            ropeActor.physicsBody[0],
            container.worldX + bone1position.data[0],
            container.worldY + bone1position.data[1]
        )
    }

    override fun setState(state: Int, param: Int) {
        if (DebugConfig.LOG_SETUP && debug) Logger.info("===" + container.name + ".setState(" + this.getStateName(state) + ", " + param + ")")
        super.setState(state, param)
    }

    companion object
}
