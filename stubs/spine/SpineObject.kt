// A stand-in for the Spine runtime and its renderer, which are outside code, and for the skeleton
// files, which are missing art. It records what the actors ask of a skeleton and draws nothing.
package spine

import math.Vector2
import util.ColorUtil

/**
 * Every bone reports the origin and every animation lasts CLIP_SECONDS, whatever its name;
 * requestColorTransform resets one shared buffer, and edits to it show in appliedColorTransform
 * only after applyColorTransform copies it.
 */
class SpineObject {
    var skeletonName = ""
        private set
    var skins: List<String> = emptyList()
    var flipX = false
    val attachments = HashMap<String, String>()
    /**
     * By slot, the transform and whether it already carries the light.
     */
    val slotColorTransforms = HashMap<String, Pair<FloatArray, Boolean>>()
    private val colorTransform = FloatArray(8)
    var appliedColorTransform = FloatArray(8)
        private set
    var useCulling = false
        private set

    fun setSkeleton(name: String) {
        skeletonName = name
        attachments.clear()
        slotColorTransforms.clear()
    }

    fun setAttachment(slot: String, name: String) {
        attachments[slot] = name
    }

    fun setSlotColorTransform(slot: String, ct: FloatArray, lit: Boolean = false) {
        slotColorTransforms[slot] = Pair(ct, lit)
    }

    /**
     * Resets the skeleton's own transform to identity and returns it to be edited.
     */
    fun requestColorTransform(): FloatArray {
        ColorUtil.alphaTransform(1f).copyInto(colorTransform)
        return colorTransform
    }

    fun applyColorTransform() {
        appliedColorTransform = colorTransform.copyOf()
    }

    fun getBonePosition(name: String) = Vector2(0f, 0f)

    fun setUseCulling(b: Boolean) {
        useCulling = b
    }

    /**
     * Long enough for fishing_success (449 / 30 s).
     */
    fun getAnimationDuration(name: String) = CLIP_SECONDS

    companion object {
        const val CLIP_SECONDS = 16f
    }
}
