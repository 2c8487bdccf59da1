/*
 * Tests the skater by its debug log, its track 0 clip and its position. Each test's skaters share
 * the fixture scene, and seeded Random mirrors predict the clip picks.
 */
package app.scene.actor

import character.Mood
import landscape.LandscapeObject
import kotlin.random.Random
import kotlin.test.*

class SkatingActorTest {
    private val g = scene()

    private fun skater(intensity: Float = 0.5f) = SkatingActor(g, LandscapeObject("skater"), Mood(intensity)).apply {
        debug = true
        isEmbed = true
    }

    @Test
    fun entersAsAChildAndStartsAtSpot18() {
        val s = skater().apply { isEmbed = false }
        val log = logged {
            s.enterScene()
            s.runUntil { s.state == 2000 }
        }
        // Not embedded, it walks via spot 3 to spot 18, then enters state 2000 with a child
        // skeleton.
        assertEquals(s.lines("SKEL_DEFAULT, 0", "DRESS, 0", "STAND, 0", "FADE_IN, 0", "WALK, 3", "WALK, 18", "2000, 0"), log)
        assertEquals(listOf("child.skel", "skates/start"), listOf(s.spine.skeletonName, s.tracks[0]!!.name))
        val embedded = skater()
        embedded.enterScene()
        assertEquals(listOf(300f, 450f), listOf(embedded.container.worldX, embedded.container.worldZ))
    }

    @Test
    fun skatesRandomClipsWithoutCullingAndWithTheAltBlend() {
        val s = skater().apply { random = Random(3) }
        val mirror = Random(3)
        s.enterScene()
        // The first clip still uses the normal 0.2 s blend.
        assertEquals(0.2f, s.tracks[0]!!.mixDuration)
        repeat(4) {
            val clip = s.tracks[0]
            s.runUntil { s.tracks[0] !== clip }
            // Each pick is a param from 2 to 5, mapped in order onto four clips that play with the
            // 0.4 s blend and culling off.
            val param = mirror.nextInt(2, 6)
            val name = listOf("skates/skating", "skates/skating2", "skates/toe_loop", "skates/lastochka")[param - 2]
            assertEquals(listOf(2000, param, name, 0.4f, false), listOf(s.state, s.stateParam, s.tracks[0]!!.name, s.tracks[0]!!.mixDuration, s.spine.useCulling))
        }
    }

    @Test
    fun skatesFasterWithALivelierMood() {
        val calm = skater(0f)
        val lively = skater(1f)
        for (s in listOf(calm, lively)) {
            s.enterScene()
            s.onUpdate(100)
        }
        // 100 ms gives 0.1 s of clip time at intensity 0 and 0.12 s at intensity 1, while
        // getFloatProperty for walk_normal stays 1/30.
        assertEquals(0.1f, calm.tracks[0]!!.time, 1e-6f)
        assertEquals(0.12f, lively.tracks[0]!!.time, 1e-6f)
        assertEquals(1f / 30f, lively.getFloatProperty(0, "walk_normal"))
    }

    @Test
    fun leavesWithTheFinishClipAfterAzimuth180() {
        val s = skater()
        s.enterScene()
        // Past 180 the skater plays state 2000 with param 1, the finish clip, then walks to spot 2
        // and fades out.
        g.azimuth = 181f
        val log = logged {
            s.runUntil { s.stateParam == 1 }
            assertEquals("skates/finish", s.tracks[0]!!.name)
            s.runUntil { s.isDisposed }
        }
        assertEquals(s.lines("2000, 1", "WALK, 2", "STAND, 0", "FADE_OUT, 0", "EXIT, 0"), log)
        // Culling is back on after it leaves.
        assertTrue(s.spine.useCulling)
    }
}
