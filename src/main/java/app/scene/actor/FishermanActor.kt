/*
 * Runs a fisherman who walks to a spot, fishes in a loop and leaves, using fishing states
 * 2000–2006 on top of the SceneActor base states. enterScene and chooseIdleAction queue states
 * with goState, and setState plays each state's animation on track 0 and sets up the fish, glare
 * and garbage attachments. onUpdate then advances that track and, during a gold fish catch,
 * recomputes the glow colors every frame. Two pieces of state link the calls: currentFish is
 * chosen in setState(2005) and read in onUpdate, and fishSetup (set by state 2000) makes every
 * later setState first hide the fish, garbage and glare slots.
 */
package app.scene.actor

import calc.MathUtil
import chance.Randomizer
import landscape.LandscapeObject
import math.Matrix
import platform.DebugConfig
import platform.Logger
import util.ColorUtil
import util.Easing

class FishermanActor(g: SceneContext, obj: LandscapeObject, director: Int) : SceneActor(Companion, g, obj, director) {
    private var fishSetup = false
    private val idleRandomizer = Randomizer(1)
    private var fishAlpha = 1f
    private var garbageAlpha = 1f
    private var currentFish: String = ""

    init {
        setMode(0)
        scale = 1f
    }

    /**
     * Once azimuth passes 180 the fisherman queues finishing, walking off, fading and exiting.
     * Otherwise one pick in three is a failed catch (2006), and the rest pick 2003 + 0..2, so 2003
     * idle, 2004 sleep or 2005 success; for example nextInt(3) == 2 gives 2005.
     */
    override fun chooseIdleAction() {
        if (azimuth > 180f) {
            goState(2002, 0)
            goState(WALK, 2)
            goState(STAND)
            goState(FADE_OUT, 0)
            goState(EXIT, 0)
        } else if (random.nextInt(3) == 0) {
            goState(2006)
        } else {
            goState(idleRandomizer.nextInt(3) + 2003)
        }
    }

    /**
     * A 0.9 s mix eases into the cast and out of the finish back into walking, and 0 makes the
     * fail animation cut in at once; other pairs use the base durations.
     */
    override fun getTransitionDuration(cur: String, next: String): Float {
        if (next == "fishing_start") return 0.9f
        if (cur == "fishing_finish" && next == "walk_normal") return 0.9f
        if (next == "fishing_fail") return 0f
        return super.getTransitionDuration(cur, next)
    }

    /**
     * The states run in queue order: skeleton, dress, reach spot 18, then start fishing. An
     * embedded actor is placed at the waypoint's x (data[0]) and z (data[1]) at once, and any
     * other actor walks in from spot 3 to spot 18.
     */
    override fun enterScene() {
        goState(2000, 0)
        goState(DRESS, 0)
        if (isEmbed) {
            val wp = director.getSpot(18).getWaypoint()
            container.worldX = wp.data[0]
            container.worldZ = wp.data[1]
        } else {
            goState(STAND)
            goState(FADE_IN)
            goState(WALK, 3)
            goState(WALK, 18)
        }
        goState(2001, 0)
        super.enterScene()
    }

    override fun onUpdate(dt: Long) {
        super.onUpdate(dt)
        // dt arrives in milliseconds, and updateAnimation takes seconds.
        val dt2 = dt / 1000f
        when (state) {
            2001, 2003, 2004, 2006 -> updateAnimation(0, dt2)
            2002 -> {
                updateAnimation(0, dt2) {
                    setDirection(1)
                }
            }
            2005 -> {
                // Only the last FISH_TYPES entry gets the glow, so reordering that list changes
                // which fish glows.
                if (currentFish == FISH_TYPES.last()) {
                    // Track time about 9.77 s splits the success animation. Before it, the fish
                    // and its glare show with the light tint and the bucket copies are hidden.
                    // After it, the glare moves to the bucket and fades out over the rest of the
                    // track.
                    val p2Duration = 293f / 30f
                    val trackEntry = checkNotNull(tracks[0])
                    // Glow strength depends on the sun azimuth, so the same catch glows
                    // differently through the day.
                    val intensity = Easing.easeInOut(azimuth, 60f, 0.5f)
                    val ctLight0 = ColorUtil.reduceFilterCts(spine.requestColorTransform())
                    sceneView.lightModel.applyTempToColorTransform(ctLight0, container.distanceMeters, "light")
                    val ctLight1 = ColorUtil.fade(ctLight0, Matrix(1f, 1f, 1f, intensity))
                    val trackTime = trackEntry.getTrackTime()
                    if (trackTime < p2Duration) {
                        val ctGlare = ColorUtil.fade(ctLight1, Matrix(1f, 1f, 1f, 0.75f))
                        spine.setSlotColorTransform("fish", ctLight1, true)
                        spine.setSlotColorTransform("glare", ctGlare, true)
                        spine.setSlotColorTransform("glare_in_bucket", ColorUtil.alphaTransform(0f))
                        spine.setSlotColorTransform("fish_in_bucket", ColorUtil.alphaTransform(-1f))
                    } else {
                        // reverseProgress runs between the track end and p2Duration, and the
                        // result scales the bucket glare's 0.75 alpha, so the glare fades as the
                        // track goes on.
                        val glareFade = MathUtil.reverseProgress(trackTime, trackEntry.getTrackDuration(), p2Duration)
                        val ctGlare = ColorUtil.fade(ctLight1, Matrix(1f, 1f, 1f, glareFade * 0.75f))
                        spine.setSlotColorTransform("fish_in_bucket", ctLight1, true)
                        spine.setSlotColorTransform("glare", ColorUtil.alphaTransform(0f))
                        spine.setSlotColorTransform("glare_in_bucket", ctGlare, true)
                        setFishAlpha(-1f)
                    }

                    // tint the whole skeleton with the gold fish glow
                    val groundIntensity = MathUtil.smoothStep(192f / 30f, 449f / 30f, trackTime)
                    val colorTransform = spine.requestColorTransform()
                    val matrix = Matrix(1f, 0.9f, 0.3f, intensity * groundIntensity * 0.5f)
                    sceneView.lightModel.applyTempToColorTransform(colorTransform, container.distanceMeters, "ground")
                    colorTransform[0] += matrix.rScale * matrix.aOffset
                    colorTransform[1] += matrix.gScale * matrix.aOffset
                    colorTransform[2] += matrix.bScale * matrix.aOffset
                    spine.applyColorTransform()
                } else {
                    spine.setSlotColorTransform("glare", ColorUtil.alphaTransform(0f), true)
                    spine.setSlotColorTransform("glare_in_bucket", ColorUtil.alphaTransform(0f))
                    spine.setSlotColorTransform("fish_in_bucket", ColorUtil.alphaTransform(-1f))
                }
                updateAnimation(0, dt2)
            }
            else -> {}
        }
    }

    override fun setState(state: Int, param: Int) {
        if (DebugConfig.LOG_SETUP && debug) Logger.info("===" + container.name + ".setState(" + this.getStateName(state) + ", " + param + ")")
        // Resets leftovers from an earlier catch or fail before any new state, including base
        // states below 2000. fishSetup stays false until the fisherman skeleton is loaded, because
        // before that the slots may not exist.
        if (fishSetup) {
            setFishAlpha(0f)
            setGarbageAlpha(0f)
            spine.setAttachment("glare", "")
            spine.setAttachment("glare_in_bucket", "")
        }
        if (state < 2000) {
            super.setState(state, param)
            return
        }
        when (state) {
            // Loads the fisherman skeleton with skin 0 cleared, then sets fishSetup so later state
            // changes reset the fish slots.
            2000 -> {
                setUseDirection(state)
                skinNames[0] = ""
                spine.setSkeleton("fisherman.skel")
                playAnimation(0, "walk_normal")
                fishSetup = true
                setRandomIdle(3)
            }
            2001 -> {
                setDirection(1)
                playAnimation(0, "fishing_start", false, false)
                setUseDirection(state)
            }
            2002 -> {
                setDirection(2)
                playAnimation(0, "fishing_finish", false, false)
                setUseDirection(state)
            }
            2003 -> {
                playAnimation(0, "fishing_idle", false, false)
                setUseDirection(state)
            }
            2004 -> {
                playAnimation(0, "fishing_sleep_start", false, false)
                playAnimation(0, "fishing_sleep_idle", false, true)
                playAnimation(0, "fishing_sleep_end", false, true)
                setUseDirection(state)
            }
            2005 -> {
                playAnimation(0, "fishing_success", false, false)

                // Each success picks a fish at random. The glare attachment is added only for the
                // last type, and cleared otherwise so an earlier gold catch cannot leak into this
                // one.
                currentFish = FISH_TYPES.random()
                spine.setAttachment("fish", currentFish)
                if (currentFish == FISH_TYPES.last()) {
                    spine.setAttachment("glare", "fx_0003_glare_1")
                    spine.setAttachment("glare_in_bucket", "fx_0003_glare_1")
                } else {
                    spine.setAttachment("glare", "")
                    spine.setAttachment("glare_in_bucket", "")
                }

                setFishAlpha(1f)
                setFishAlpha(-1f)

                setUseDirection(state)
            }
            2006 -> {
                playAnimation(0, "fishing_fail", false, false)
                // One random item is picked and put into every garbage slot, so both slots always
                // show the same item.
                val bucket = BUCKET_ITEMS.random()
                for (trashSlot in GARBAGE_ITEMS) {
                    spine.setAttachment(trashSlot, bucket)
                }

                setGarbageAlpha(1f)
                setGarbageAlpha(-1f)

                setUseDirection(state)
            }
            else -> {}
        }
    }

    /**
     * Gives the names that the setState debug log prints.
     */
    override fun getStateName(state: Int): String {
        return when (state) {
            2000 -> "SKEL_FISHERMAN"
            2001 -> "START_FISHING"
            2002 -> "STOP_FISHING"
            2003 -> "FISHING_IDLE"
            2004 -> "FISHING_IDLE_SLEEP"
            2005 -> "FISHING_SUCCESS"
            2006 -> "FISHING_FAIL"
            else -> super.getStateName(state)
        }
    }

    private fun setFishAlpha(a: Float) {
        fishAlpha = a
        spine.setSlotColorTransform("fish", ColorUtil.alphaTransform(a))
    }

    private fun setGarbageAlpha(a: Float) {
        garbageAlpha = a
        for (trashSlot in GARBAGE_ITEMS) {
            spine.setSlotColorTransform(trashSlot, ColorUtil.alphaTransform(a))
        }
    }

    companion object {
        private val GARBAGE_ITEMS = listOf("garbage", "garbage2")
        private val BUCKET_ITEMS = listOf("banka", "boot", "cola")
        private val FISH_TYPES = listOf("fish_1", "fish_2", "fish_3", "gold_fish")
    }
}
