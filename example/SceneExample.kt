// The start: it does the hosting landscape program's part. Arguments: wind in m/s, mood intensity,
// and `embed` to place the fisherman and the skater at once.
import app.scene.actor.Director
import app.scene.actor.FishermanActor
import app.scene.actor.RopeSwingActor
import app.scene.actor.SceneContext
import app.scene.actor.SkatingActor
import character.Mood
import landscape.LandscapeContext
import landscape.LandscapeObject
import landscape.LandscapeView
import landscape.LightModel
import landscape.SceneView
import platform.DebugConfig
import platform.Platform
import rs.lib.mp.pixi.Polyline
import kotlin.random.Random

fun main(args: Array<String>) {
    val landscapeContext = LandscapeContext()
    // The first argument is the wind in m/s, 3 when absent; toFloat throws NumberFormatException
    // on text that is not a number.
    landscapeContext.wind = args.getOrNull(0)?.toFloat() ?: 3f
    val mood = Mood(args.getOrNull(1)?.toFloat() ?: 0.5f)
    DebugConfig.LOG_SETUP = true
    val lightModel = LightModel()
    // Each light is an r, g, b multiplier that LightModel.applyTempToColorTransform looks up by
    // name.
    lightModel.lights["light"] = floatArrayOf(1f, 0.95f, 0.85f)
    lightModel.lights["ground"] = floatArrayOf(0.9f, 0.85f, 0.7f)
    // All three actors share g: its director 0, its two views and the azimuth the loop below
    // moves.
    val g = SceneContext(LandscapeView(landscapeContext), SceneView(lightModel))
    g.directors.add(Director().apply {
        addSpot(2, -300f, 400f)
        addSpot(3, 0f, 500f)
        addSpot(18, 300f, 450f)
    })
    g.azimuth = 90f
    val ropeSwing = RopeSwingActor(g, LandscapeObject("ropeSwing"), mood, 0)
    val actors = listOf(FishermanActor(g, LandscapeObject("fisherman"), 0), SkatingActor(g, LandscapeObject("skater"), mood), ropeSwing)
    for ((seed, actor) in actors.withIndex()) {
        // Only the fisherman and the skater can be embedded; the rope swing never is.
        actor.isEmbed = "embed" in args && actor != ropeSwing
        actor.debug = true
        // The same day on every run.
        actor.random = Random(seed)
        actor.enterScene()
    }
    var time = 0L
    // The azimuth is 90 plus the elapsed ms over 3000, so it passes 180 at 270 s and reaches 200
    // after 10000 frames of 33 ms.
    while (g.azimuth < 200f) {
        for (actor in actors) if (!actor.isDisposed) actor.onUpdate(33)
        // Physics steps after the actors, so the bodies write their new positions into their
        // followers before the next frame.
        Platform.instance.physics.step(0.033f)
        time += 33
        g.azimuth = 90f + time / 3000f
    }
    for (actor in actors) {
        val c = actor.container
        println("${c.name}: ${actor.getStateName(actor.state)} at (${c.worldX}, ${c.worldZ}) alpha ${c.alpha} left ${actor.isDisposed}")
    }
    // children[1] holds a polyline whose vertexes the rope bodies move; the lowest vertex is the
    // one with the least Y.
    val lowest = (ropeSwing.container.children[1].displayObject as Polyline).getVertexes().minBy { it.data[1] }
    println("rope lowest vertex: (${lowest.data[0]}, ${lowest.data[1]})")
}
