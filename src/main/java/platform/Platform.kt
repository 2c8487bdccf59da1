/*
 * One process-wide Platform whose single Physics every actor, the tests and the example step
 * together.
 */
package platform

class Platform private constructor() {
    val physics = Physics()

    companion object {
        val instance = Platform()
    }
}
