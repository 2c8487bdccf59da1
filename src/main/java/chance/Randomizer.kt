/*
 * A seeded wrapper over Random, so the same seed always gives the same sequence of picks.
 */
package chance

import kotlin.random.Random

class Randomizer(seed: Int) {
    private val random = Random(seed)

    fun nextInt(until: Int) = random.nextInt(until)
}
