/*
 * Goes through meters: 2 Kilometers gives 2 × 1000 / 1 = 2000 Meters.
 */
package app.geo

/** Converts distances between units. */
class DistanceConverter {
    fun convert(value: Float, from: DistanceUnits, to: DistanceUnits) =
        value * from.meters / to.meters
}
