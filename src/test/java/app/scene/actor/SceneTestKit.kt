/*
 * Test helpers: a scene with the same spots as the example, a frame loop, and capture of the debug
 * log from standard output.
 */
package app.scene.actor

import landscape.LandscapeContext
import landscape.LandscapeView
import landscape.LightModel
import landscape.SceneView
import platform.DebugConfig
import platform.Platform
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.fail

fun scene(wind: Float = 0f) = SceneContext(LandscapeView(LandscapeContext().also { it.wind = wind }), SceneView(LightModel())).apply {
    directors.add(Director().apply {
        addSpot(2, -300f, 400f)
        addSpot(3, 0f, 500f)
        addSpot(18, 300f, 450f)
    })
    azimuth = 90f
}

/**
 * Runs 33 ms frames with the physics until done holds, and returns how many ran.
 */
fun SceneActor.runUntil(done: () -> Boolean): Int {
    // Checks done before each frame, so 0 means it already held; after 20001 checks, about 660 s,
    // the test fails.
    for (frames in 0..20000) {
        if (done()) return frames
        onUpdate(33)
        Platform.instance.physics.step(0.033f)
    }
    fail("still in state $state")
}

/**
 * Builds the expected debug lines, e.g. ===fisherman.setState(WALK, 3).
 */
fun SceneActor.lines(vararg states: String) = states.map { "===${container.name}.setState($it)" }

fun logged(block: () -> Unit): List<String> {
    val out = ByteArrayOutputStream()
    val console = System.out
    DebugConfig.LOG_SETUP = true
    System.setOut(PrintStream(out))
    // finally restores the console and turns logging off even when block throws.
    try {
        block()
    } finally {
        System.setOut(console)
        DebugConfig.LOG_SETUP = false
    }
    return out.toString().lines().filter { it.isNotEmpty() }
}
