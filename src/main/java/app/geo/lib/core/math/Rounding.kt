/*
 * Scales, rounds and scales back: 2.25 to one place gives 22.5, then 23, then 2.3.
 */
package app.geo.lib.core.math

import kotlin.math.pow

/** Rounds to [places] decimal places, halves up. */
fun Double.roundPlaces(places: Int): Double {
    val factor = 10.0.pow(places)
    return Math.round(this * factor) / factor
}
