/*
 * Names the eight 45-degree sectors and maps each point to its azimuth.
 */
package app.geo

/** The eight compass points, each at its [azimuth]. */
enum class CompassDirection(val azimuth: Float) {
    North(0f), NorthEast(45f), East(90f), SouthEast(135f),
    South(180f), SouthWest(225f), West(270f), NorthWest(315f)
}
