/*
 * Wraps an angle and normalises it once, so degrees() always stays in range.
 */
package app.geo

import app.geo.lib.core.math.Angles

/**
 * An angle in degrees clockwise from north, in [0, 360).
 */
class Azimuth(value: Float) {
    private val value = Angles.normalize(value)

    fun degrees() = value
}
