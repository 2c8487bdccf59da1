/*
 * A plain rectangle with a colour, width and height.
 */
package rs.lib.mp.pixi

class Sprite {
    var color = 0
    var width = 0f
    var height = 0f
}
