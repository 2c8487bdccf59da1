/*
 * Checks the fisherman's scripted day by capturing its debug log of setState calls while running
 * 33 ms frames. The shared fixture f starts embedded, which, as the log shows, skips the stand,
 * the fade and the walks. Tests turn embedding off where they need the entry walk. Seeded Random
 * and Randomizer instances rebuild the expected random sequence line by line.
 */
package app.scene.actor

import chance.Randomizer
import landscape.LandscapeObject
import kotlin.random.Random
import kotlin.test.*

class FishermanActorTest {
    private val g = scene()
    private val f = FishermanActor(g, LandscapeObject("fisherman"), 0).apply {
        debug = true
        isEmbed = true
    }

    @Test
    fun entersWalkingToSpot18AndStartsFishing() {
        // Not embedded, it stands, fades in and walks via spot 3 to spot 18 before reaching state
        // 2001.
        f.isEmbed = false
        val log = logged {
            f.enterScene()
            f.runUntil { f.state == 2001 }
        }
        assertEquals(f.lines("SKEL_FISHERMAN, 0", "DRESS, 0", "STAND, 0", "FADE_IN, 0", "WALK, 3", "WALK, 18", "START_FISHING, 0"), log)
        assertEquals("fisherman.skel", f.spine.skeletonName)
        assertEquals(listOf(300f, 450f, 1f), listOf(f.container.worldX, f.container.worldZ, f.container.alpha))
    }

    @Test
    fun logsEachStateOnlyWithDebug() {
        assertEquals(f.lines("SKEL_FISHERMAN, 0", "DRESS, 0", "START_FISHING, 0"), logged { f.enterScene() })
        f.debug = false
        // With debug off the same entry prints nothing, even though logging is on.
        assertEquals(emptyList(), logged { f.enterScene() })
    }

    @Test
    fun idlesWithARandomWaitBetweenActions() {
        f.random = Random(7)
        val log = logged {
            f.enterScene()
            // 6000 frames of 33 ms are 198 s.
            repeat(6000) { f.onUpdate(33) }
        }
        val mirror = Random(7)
        val picks = Randomizer(1)
        val expected = f.lines("SKEL_FISHERMAN, 0", "DRESS, 0", "START_FISHING, 0").toMutableList()
        // Each round is a WAIT of 0 to 3 s, then one action: a fail when the 0 to 2 draw is 0,
        // otherwise one of three picked by the Randomizer.
        while (expected.size < log.size) {
            expected += f.lines("WAIT, ${mirror.nextInt(4)}")
            expected += f.lines(if (mirror.nextInt(3) == 0) "FISHING_FAIL, 0" else listOf("FISHING_IDLE, 0", "FISHING_IDLE_SLEEP, 0", "FISHING_SUCCESS, 0")[picks.nextInt(3)])
        }
        assertEquals(expected.take(log.size), log)
        // Clips last 16 s, the sleep's three 48: with the waits the ninth action starts at 186 s.
        assertEquals(21, log.size)
    }

    @Test
    fun catchesAFishAndLightsTheGoldOne() {
        g.sceneView.lightModel.lights["light"] = floatArrayOf(0.5f, 0.5f, 0.5f)
        val slots = f.spine.slotColorTransforms
        fun alphas(vararg names: String) = names.map { slots[it]!!.first[3] }
        f.enterScene()
        // 80 queued runs of state 2005 keep it catching until a gold fish shows.
        repeat(80) { f.goState(2005) }
        f.runUntil { f.state == 2005 && f.spine.attachments["fish"] != "gold_fish" }
        f.onUpdate(33)
        // Before the gold fish both glares are hidden and the bucket fish's alpha is -1.
        assertEquals(listOf(0f, 0f, -1f), alphas("glare", "glare_in_bucket", "fish_in_bucket"))
        f.runUntil { f.state == 2005 && f.spine.attachments["fish"] == "gold_fish" }
        assertEquals("fx_0003_glare_1", f.spine.attachments["glare"])
        f.onUpdate(33)
        // The light times the air's clearness at 9 m; the glare 0.75 of the azimuth's 0.5.
        assertEquals(listOf(0.5f * 1000f / 1009f, 0.375f), listOf(slots["fish"]!!.first[0], alphas("glare")[0]))
        // Runs until the clip is past frame 293 at 30 fps, about 9.77 s.
        f.runUntil { f.tracks[0]!!.time > 293f / 30f }
        f.onUpdate(33)
        assertEquals(listOf(0f, -1f), alphas("glare", "fish"))
        assertTrue(slots["fish_in_bucket"]!!.second && alphas("glare_in_bucket")[0] < 0.375f)
        // The applied transform's red multiplier must lie between 1.01 and 1.24.
        assertTrue(f.spine.appliedColorTransform[0] - 1f in 0.01f..0.24f, "glow")
    }

    @Test
    fun failedCastShowsOneBucketItemInBothGarbageSlots() {
        f.enterScene()
        f.goState(2006)
        f.runUntil { f.state == 2006 }
        assertTrue(f.spine.attachments["garbage"] in listOf("banka", "boot", "cola"))
        // Both garbage slots get the same item.
        assertEquals(f.spine.attachments["garbage"], f.spine.attachments["garbage2"])
    }

    @Test
    fun leavesForSpot2AfterAzimuth180WithEachClipsBlend() {
        val mixes = HashMap<String, Float>()
        f.enterScene()
        assertEquals(listOf(300f, 450f), listOf(f.container.worldX, f.container.worldZ), "embedded")
        f.goState(2006)
        // A failed cast and then state 2003 are queued before the azimuth passes 180.
        f.goState(2003)
        g.azimuth = 181f
        val log = logged {
            f.runUntil {
                // Records the blend of each clip seen on track 0, checked once per frame.
                mixes[f.tracks[0]!!.name] = f.tracks[0]!!.mixDuration
                f.isDisposed
            }
        }
        assertEquals(f.lines("STOP_FISHING, 0", "WALK, 2", "STAND, 0", "FADE_OUT, 0", "EXIT, 0"), log.takeLast(5))
        // It leaves at spot 2, fully faded out.
        assertEquals(listOf(-300f, 400f, 0f), listOf(f.container.worldX, f.container.worldZ, f.container.alpha))
        assertEquals(mapOf("fishing_start" to 0.9f, "fishing_fail" to 0f, "fishing_idle" to 0.2f, "fishing_finish" to 0.2f, "walk_normal" to 0.9f, "stand" to 0.2f), mixes)
    }
}
