package d.a.a.c.e

object b {
    /** The angle normalised into [0, 360). */
    @JvmStatic
    fun g(degrees: Float): Float = (degrees % 360f + 360f) % 360f
}
