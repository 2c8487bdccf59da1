/*
 * Plain holders for the wind, the redraw flag, the wind's side and the named lights, plus the haze
 * tint.
 */
package landscape

class LandscapeContext {
    /**
     * The wind in m/s.
     */
    var wind = 0f
}

class LandscapeView(val context: LandscapeContext) {
    /**
     * The renderer's cue to draw again.
     */
    var isInvalid = false

    fun invalidate() {
        isInvalid = true
    }
}

/**
 * direction is a sign, -1 for left and 1 for right.
 */
enum class WindDirection(val direction: Int) {
    LEFT(-1),
    RIGHT(1)
}

class SceneView(val lightModel: LightModel) {
    var windDirection = WindDirection.RIGHT
}

class LightModel {
    val lights = HashMap<String, FloatArray>()

    /**
     * Multiplies ct's r, g and b by the named light and by the air's clearness over distanceMeters.
     */
    fun applyTempToColorTransform(ct: FloatArray, distanceMeters: Float, name: String) {
        val light = lights[name] ?: return
        // Clearness is 1000 / (1000 + d): 1 at 0 m, 1000/1009 at 9 m and one half at 1000 m; a
        // name with no light leaves ct unchanged.
        val clearness = HAZE_METERS / (HAZE_METERS + distanceMeters)
        for (i in 0..2) ct[i] *= light[i] * clearness
    }

    companion object {
        const val HAZE_METERS = 1000f
    }
}
