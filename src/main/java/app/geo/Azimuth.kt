package app.geo

/**
 * An angle in degrees clockwise from north, in [0, 360).
 */
class Azimuth(value: Float) {
    private val value = d.a.a.c.e.b.g(value)

    fun degrees() = value
}
