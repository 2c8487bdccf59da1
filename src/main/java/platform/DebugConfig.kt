/*
 * A global debug switch; the example and the test logger turn LOG_SETUP on.
 */
package platform

object DebugConfig {
    var LOG_SETUP = false
}
