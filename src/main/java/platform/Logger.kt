/*
 * Prints an info message to standard output.
 */
package platform

object Logger {
    fun info(message: String) = println(message)
}
