/*
 * A mood is a single intensity, a float fixed at creation.
 */
package character

class Mood(val intensity: Float)
