/*
 * Gives each unit its size in meters, the common base for conversion.
 */
package app.geo

/** Units of distance, each with its length in meters. */
enum class DistanceUnits(val meters: Float) {
    Kilometers(1000f), Meters(1f)
}
