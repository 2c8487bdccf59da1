/*
 * Makes a skater that works through skating routines in one custom state, 2000, whose param
 * indexes skateAnimations: 0 is the start, 1 the finish, and 2–5 the loops and jumps. enterScene
 * queues the start, chooseIdleAction queues random routines until started is set or azimuth passes
 * 180, and then it queues the finish and exit. getFloatProperty gives every skate animation a
 * speed that scales with mood.intensity.
 */
package app.scene.actor

import character.Mood
import landscape.LandscapeObject
import platform.DebugConfig
import platform.Logger

class SkatingActor(g: SceneContext, obj: LandscapeObject, private val mood: Mood, director: Int = 0) : SceneActor(Companion, g, obj, director) {
    private var started = false
    private val skateAnimations = arrayOf(
        "skates/start",
        "skates/finish",
        "skates/skating",
        "skates/skating2",

        "skates/toe_loop",
        "skates/lastochka"
    )

    init {
        setMode(1)
    }

    /**
     * The speed is (0.2 * intensity + 1) / frameRate. For example, intensity 0.5 at frameRate 30
     * gives 1.1 / 30 ≈ 0.037, ranging from 1 / frameRate at intensity 0 to 1.2 / frameRate at
     * intensity 1.
     */
    private fun getSkateSpeed(): Float  {
        return ((1.2f - 1f) * mood.intensity + 1f) / frameRate
    }

    override fun chooseIdleAction() {
        if (started || azimuth > 180f) {
            goState(2000, 1)
            goState(WALK, 2)
            goState(STAND)
            goState(FADE_OUT)
            goState(EXIT)
        } else {
            // nextInt(2, 6) yields 2..5, so it picks skating, skating2, toe_loop or lastochka and
            // never start or finish.
            goState(2000, random.nextInt(2, 6))
        }
    }

    override fun getFloatProperty(index: Int, name: String): Float {
        return if (skateAnimations.contains(name)) getSkateSpeed() else super.getFloatProperty(index, name)
    }

    override fun enterScene() {
        goState(SKEL_DEFAULT)
        goState(DRESS)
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
        goState(2000, 0)
        super.enterScene()
    }

    override fun onUpdate(dt: Long) {
        super.onUpdate(dt)
        val dt2 = dt * 0.001f
        if (state == 2000) updateAnimation(0, dt2)
    }

    override fun setState(state: Int, param: Int) {
        if (DebugConfig.LOG_SETUP && debug) Logger.info("===" + container.name + ".setState(" + getStateName(state) + ", " + param + ")")
        // Culling is turned on for every state and turned off only while a skate animation plays
        // in state 2000.
        spine.setUseCulling(true)

        if (state < 2000) {
            super.setState(state, param)
            return
        }

        setUseDirection(state)
        setUseAltTrackMixDuration(param)

        if (state == 2000) {
            // stateParam must stay within 0..5, or the array lookup throws.
            playAnimation(0, skateAnimations[stateParam], false)
            spine.setUseCulling(false)
            setDirection(1)
            setPause(false)
        }
    }

    companion object
}
