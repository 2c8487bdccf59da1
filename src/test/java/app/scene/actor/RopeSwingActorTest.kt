/*
 * Tests the rope swing against the one shared physics world. Each test disposes its actor so that
 * later tests find the world's body and joint counts as they were.
 */
package app.scene.actor

import character.Mood
import landscape.LandscapeObject
import org.jbox2d.dynamics.BodyType
import platform.Platform
import rs.lib.mp.pixi.Polyline
import kotlin.math.hypot
import kotlin.test.*

class RopeSwingActorTest {
    private val world = Platform.instance.physics.world

    private fun swing(wind: Float = 0f) = RopeSwingActor(scene(wind), LandscapeObject("ropeSwing"), Mood(0.5f), 0).apply { debug = true }

    @Test
    fun entersOnSpot2WithItsRopeAndSwings() {
        val r = swing()
        assertEquals(r.lines("SKEL_DEFAULT, 0", "DRESS, 0", "ROPE, 0", "SWING, 0", "IDLE, 0"), logged { r.enterScene() })
        assertEquals(listOf(-300f, 400f), listOf(r.container.worldX, r.container.worldZ))
        r.dispose()
    }

    @Test
    fun buildsTheSeatAndThreeRopesInThePhysicsWorld() {
        val before = listOf(world.bodyCount, world.jointCount)
        val r = swing()
        r.enterScene()
        // A 1-body seat, a 15-body rope and two 5-body ropes.
        assertEquals(listOf(1, 15, 5, 5), r.container.children.map { it.physicsBody.size })
        // That makes 26 bodies; the 14, 4 and 4 distance joints join neighbouring rope bodies,
        // with 3 further joints besides.
        assertEquals(listOf(before[0] + 26, before[1] + 14 + 4 + 4 + 3), listOf(world.bodyCount, world.jointCount))
        assertEquals(BodyType.KINEMATIC, r.container.children[1].physicsBody[0].type)
        r.dispose()
    }

    /**
     * The lowest rope vertex's X less the pin's, over 10 s after 3 minutes.
     */
    private fun sway(wind: Float): List<Float> {
        val r = swing(wind)
        r.enterScene()
        val rope = (r.container.children[1].displayObject as Polyline).getVertexes()
        // 5758 frames are about 190 s; dropping the first 5454, 180 s, keeps the last 304, about
        // 10 s.
        val xs = (0..5757).map {
            r.onUpdate(33)
            Platform.instance.physics.step(0.033f)
            rope.minBy { it.data[1] }.data[0] - r.container.worldX
        }
        assertEquals(r.container.worldX, rope[0].data[0], 0.01f, "pinned")
        // Neighbouring vertexes stay 20 units apart, within 3.
        for (i in 1..14) assertEquals(20f, hypot(rope[i].data[0] - rope[i - 1].data[0], rope[i].data[1] - rope[i - 1].data[1]), 3f)
        r.dispose()
        return xs.drop(5454)
    }

    @Test
    fun windPushesTheRopeAlongItsDirection() {
        assertTrue(sway(0f).all { it in -5f..5f })
        val windy = sway(3f)
        // With a wind of 3 the lowest point stays more than 10 units to one side of the actor and
        // at times passes 100.
        assertTrue(windy.min() > 10f && windy.max() > 100f)
    }

    @Test
    fun idlesThenWaitsNineAndThreeSeconds() {
        val r = swing()
        r.enterScene()
        r.runUntil { r.state == SceneActor.WAIT && r.stateParam == 9 }
        // Frame counts times 0.033 give the waits in seconds, within one frame.
        assertEquals(9f, r.runUntil { r.stateParam == 3 } * 0.033f, 0.033f)
        assertEquals(3f, r.runUntil { r.state == SceneActor.IDLE } * 0.033f, 0.033f)
        r.dispose()
    }

    @Test
    fun disposingDestroysEveryBodyAndRedraws() {
        val bodies = world.bodyCount
        val r = swing()
        r.enterScene()
        r.dispose()
        assertEquals(bodies, world.bodyCount)
        assertTrue(r.container.children.all { it.physicsBody.isEmpty() } && r.landscapeView.isInvalid)
    }
}
