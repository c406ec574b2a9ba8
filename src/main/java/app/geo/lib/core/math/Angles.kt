/*
 * Wraps any angle into one turn: -20 gives 340, and 370 gives 10.
 */
package app.geo.lib.core.math

object Angles {
    /** The angle normalised into [0, 360). */
    @JvmStatic
    fun normalize(degrees: Float): Float = (degrees % 360f + 360f) % 360f
}
