/*
 * Drives a scripted character. goState queues (state, param) pairs, and runQueue feeds them to
 * setState until one makes the actor busy. onUpdate, called once per frame, advances the clip on
 * track 0 and steps a walk, wait or fade. When that busy step finishes it calls endState, which
 * runs the queue on. When the queue is empty, a random WAIT or chooseIdleAction refills it, and
 * for states from 2000 up onUpdate does nothing at all.
 */
package app.scene.actor

import landscape.LandscapeObject
import spine.SpineObject
import kotlin.math.hypot
import kotlin.random.Random

/**
 * next is the clip queued after this one.
 */
class TrackEntry(val name: String, val loop: Boolean, val duration: Float, val mixDuration: Float) {
    /**
     * Time played, in clip seconds; updateAnimation stops advancing it once it reaches duration.
     */
    var time = 0f
    var next: TrackEntry? = null

    fun getTrackTime() = time

    fun getTrackDuration() = duration
}

/**
 * Runs a queue of (state, param) pairs. A state that starts a one-shot clip on track 0, a walk, a
 * wait or a fade makes the actor busy, and the queue runs on when that ends. States below 2000 are
 * shared and run here.
 */
abstract class SceneActor(val type: Any, private val g: SceneContext, obj: LandscapeObject, director: Int) {
    val container = obj
    val director = g.directors[director]
    val sceneView = g.sceneView
    val landscapeView = g.landscapeView
    val azimuth get() = g.azimuth
    val frameRate = 30f
    val spine = SpineObject()
    /**
     * Only track 0 exists; a non-looping clip there keeps the actor busy until it ends.
     */
    val tracks = arrayOfNulls<TrackEntry>(1)
    val skinNames = arrayOf("default")
    var random: Random = Random.Default
    var scale = 1f
    var isEmbed = false
    var debug = false
    var state = 0
        private set
    var stateParam = 0
        private set
    var mode = 0
        private set
    var direction = 1
        private set
    var isDisposed = false
        private set
    /**
     * Pending (state, param) pairs, taken first in, first out.
     */
    private val queue = ArrayDeque<Pair<Int, Int>>()
    /**
     * While this is true runQueue does nothing; only endState clears it.
     */
    private var busy = false
    private var useDirection = false
    private var altMix = false
    private var paused = false
    /**
     * -1 turns the random WAIT off; setRandomIdle sets it.
     */
    private var randomIdleSeconds = -1
    /**
     * Seconds left of the current WAIT, counted down by onUpdate.
     */
    private var waitLeft = 0f

    fun goState(state: Int, param: Int = 0) {
        queue.addLast(Pair(state, param))
    }

    open fun enterScene() {
        container.scale = scale
        runQueue()
    }

    /**
     * A state that finishes at once, such as STAND or DRESS, lets the loop take the next pair in
     * the same call, and EXIT disposes, which ends the loop. With an empty queue, a WAIT comes
     * first unless the state just run was WAIT; otherwise chooseIdleAction must queue a pair, as
     * removeFirst throws NoSuchElementException on an empty deque.
     */
    private fun runQueue() {
        while (!busy && !isDisposed) {
            if (queue.isEmpty()) {
                if (randomIdleSeconds >= 0 && state != WAIT) goState(WAIT, random.nextInt(randomIdleSeconds + 1)) else chooseIdleAction()
            }
            val next = queue.removeFirst()
            state = next.first
            stateParam = next.second
            setState(state, stateParam)
        }
    }

    /**
     * Runs the queue on within the same call, so the next state starts in the frame that ended
     * this one.
     */
    private fun endState() {
        busy = false
        runQueue()
    }

    open fun setState(state: Int, param: Int) {
        when (state) {
            WALK -> {
                // Faces left (2) when the target lies at a smaller X, e.g. walking from X 300 to
                // spot 2 at -300; setUseDirection(1) comes first so the flip takes effect.
                val waypoint = director.getSpot(param).getWaypoint()
                setUseDirection(1)
                setDirection(if (waypoint.data[0] < container.worldX) 2 else 1)
                playAnimation(0, "walk_normal")
                busy = true
            }
            EXIT -> dispose()
            IDLE -> playAnimation(0, "idle", false)
            WAIT -> {
                // A WAIT of 0 still lasts one frame, because only onUpdate can bring waitLeft to 0
                // or below.
                waitLeft = param.toFloat()
                busy = true
            }
            STAND -> playAnimation(0, "stand")
            // Mode 0 picks man.skel and any other mode child.skel.
            SKEL_DEFAULT -> spine.setSkeleton(if (mode == 0) "man.skel" else "child.skel")
            DRESS -> spine.skins = skinNames.filter { it.isNotEmpty() }
            FADE_OUT, FADE_IN -> {
                // Each fade starts from the opposite end, and onUpdate moves alpha by the elapsed
                // seconds, so a fade takes 1 s, 31 frames of 33 ms.
                container.alpha = if (state == FADE_IN) 0f else 1f
                busy = true
            }
            ROPE -> createRope()
            SWING -> playAnimation(0, "swing")
        }
    }

    /**
     * Used in the debug log; states not listed print as their number, such as 2000.
     */
    open fun getStateName(state: Int) = when (state) {
        WALK -> "WALK"
        EXIT -> "EXIT"
        IDLE -> "IDLE"
        WAIT -> "WAIT"
        STAND -> "STAND"
        SKEL_DEFAULT -> "SKEL_DEFAULT"
        DRESS -> "DRESS"
        FADE_OUT -> "FADE_OUT"
        FADE_IN -> "FADE_IN"
        ROPE -> "ROPE"
        SWING -> "SWING"
        else -> state.toString()
    }

    open fun onUpdate(dt: Long) {
        // For states from 2000 up this returns before even the clip advances.
        if (state >= 2000) return
        val seconds = dt / 1000f
        // Runs every frame, busy or not, so a non-looping clip such as IDLE can reach its end and
        // call endState.
        updateAnimation(0, seconds)
        if (!busy) return
        when (state) {
            WALK -> {
                val waypoint = director.getSpot(stateParam).getWaypoint()
                val dx = waypoint.data[0] - container.worldX
                val dz = waypoint.data[1] - container.worldZ
                val distance = hypot(dx, dz)
                // At 60 units/s a 33 ms frame moves 1.98 units; spot 3 (0, 500) to spot 18 (300,
                // 450) is about 304 units, about 154 frames.
                val step = WALK_SPEED * seconds
                // Snaps onto the waypoint on the last step so the actor never overshoots it.
                if (distance <= step) {
                    container.worldX = waypoint.data[0]
                    container.worldZ = waypoint.data[1]
                    endState()
                } else {
                    container.worldX += dx / distance * step
                    container.worldZ += dz / distance * step
                }
            }
            WAIT -> {
                waitLeft -= seconds
                if (waitLeft <= 0f) endState()
            }
            FADE_IN -> {
                // Clamping makes alpha land exactly on 1, so the equality check is reached.
                container.alpha = minOf(1f, container.alpha + seconds)
                if (container.alpha == 1f) endState()
            }
            FADE_OUT -> {
                container.alpha = maxOf(0f, container.alpha - seconds)
                if (container.alpha == 0f) endState()
            }
        }
    }

    /**
     * add queues the clip behind the last one on the track, else it replaces the track's clip.
     */
    fun playAnimation(track: Int, name: String, loop: Boolean = true, add: Boolean = false) {
        // Walks to the end of the chain; that clip's name is the cur passed to
        // getTransitionDuration.
        var last = tracks[track]
        while (last?.next != null) last = last.next
        val entry = TrackEntry(name, loop, spine.getAnimationDuration(name), getTransitionDuration(last?.name ?: "", name))
        // Without add, or on an empty track, the new clip replaces the whole chain.
        if (add && last != null) last.next = entry else tracks[track] = entry
        // A looping clip never makes the actor busy, because updateAnimation never ends it.
        if (track == 0 && !loop) busy = true
    }

    /**
     * Nothing happens while paused, for a loop, or for a clip that has ended. When a clip ends, its
     * queued next clip takes the track; when the last one on track 0 ends while busy, onComplete
     * runs and the state ends.
     */
    fun updateAnimation(track: Int, dt: Float, onComplete: (() -> Unit)? = null) {
        val entry = tracks[track] ?: return
        if (paused || entry.loop || entry.time >= entry.duration) return
        // With the default getFloatProperty of 1/30 this adds dt itself: a 33 ms frame moves the
        // clip 0.033 s.
        entry.time += dt * getFloatProperty(track, entry.name) * frameRate
        if (entry.time < entry.duration) return
        val next = entry.next
        if (next != null) {
            // The next clip starts from its own time 0, and the ended clip's leftover time is
            // dropped.
            tracks[track] = next
        } else if (track == 0 && busy) {
            onComplete?.invoke()
            endState()
        }
    }

    /**
     * The clip's speed, in clip seconds per frame.
     */
    open fun getFloatProperty(index: Int, name: String) = 1f / frameRate

    /**
     * Returns 0.2 s normally and 0.4 s after setUseAltTrackMixDuration(1); the clip names are not
     * looked at.
     */
    open fun getTransitionDuration(cur: String, next: String) = if (altMix) ALT_MIX_DURATION else MIX_DURATION

    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * 1 faces right, 2 left.
     */
    fun setDirection(d: Int) {
        direction = d
        // Flips only while useDirection is on, so a direction set earlier takes effect once
        // setUseDirection turns it on.
        spine.flipX = useDirection && direction == 2
    }

    fun setUseDirection(v: Int) {
        useDirection = v != 0
        setDirection(direction)
    }

    fun setUseAltTrackMixDuration(v: Int) {
        altMix = v != 0
    }

    fun setPause(b: Boolean) {
        paused = b
    }

    /**
     * When the queue runs dry, a WAIT of up to seconds comes first, never right after another WAIT.
     */
    fun setRandomIdle(seconds: Int) {
        randomIdleSeconds = seconds
    }

    open fun createRope() {
    }

    open fun onDispose() {
    }

    fun dispose() {
        // onDispose runs only once, however often dispose or EXIT is called.
        if (isDisposed) return
        isDisposed = true
        onDispose()
    }

    abstract fun chooseIdleAction()

    companion object {
        const val WALK = 1
        const val EXIT = 5
        const val IDLE = 9
        const val WAIT = 14
        const val STAND = 18
        const val SKEL_DEFAULT = 1001
        const val DRESS = 1002
        const val FADE_OUT = 1006
        const val FADE_IN = 1007
        const val ROPE = 1008
        const val SWING = 1012
        const val WALK_SPEED = 60f
        const val MIX_DURATION = 0.2f
        const val ALT_MIX_DURATION = 0.4f
    }
}
