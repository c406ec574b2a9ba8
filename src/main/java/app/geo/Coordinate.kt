/*
 * Coordinate holds a latitude and longitude in signed decimal degrees. It formats them as
 * degree-minute-second text with hemisphere letters, and gets distance and initial bearing to
 * another point from Android's Location.distanceBetween. The companion turns text back into
 * degrees by trying three parsers in turn: degrees-minutes-seconds, then degrees with decimal
 * minutes, then a plain decimal. It returns null when none yields a value within ±90 for latitude
 * or ±180 for longitude.
 */
package app.geo

import android.location.Location
import android.os.Parcelable
import app.geo.lib.core.math.roundPlaces
import kotlinx.parcelize.Parcelize
import java.util.Locale
import kotlin.math.absoluteValue

@Parcelize
data class Coordinate(val latitude: Double, val longitude: Double) : Parcelable {

    // Hàm helper functions dùng chung
    private fun formatDegrees(value: Double): String {
        // Drops the sign, which callers replace with a hemisphere letter, and truncates toward
        // zero. For -33.8625 this gives 33 degrees, then 0.8625·60 = 51.75 so 51 minutes, then
        // 0.75·60 = 45.0 seconds, printed as 33°51'45.0".
        val degrees = value.toInt().absoluteValue
        val minutes = (value % 1 * 60).absoluteValue
        val seconds = (minutes % 1 * 60).roundPlaces(1).absoluteValue
        return "$degrees°" + "${minutes.toInt()}'" + "$seconds\""
    }

    private fun formatLatitude(): String {
        // A latitude of exactly zero is labelled N.
        val ns = if (latitude < 0) "S" else "N"
        return formatDegrees(latitude) + " " + ns
    }

    private fun formatLongitude(): String {
        // A longitude of exactly zero is labelled E.
        val ew = if (longitude < 0) "W" else "E"
        return formatDegrees(longitude) + " " + ew
    }

    // Tính góc bearing từ this -> destination (initial bearing)
    fun initialBearingTo(destination: Coordinate): Azimuth {
        // distanceBetween fills index 0 with the distance in metres, index 1 with the initial
        // bearing and index 2 with the final bearing, all measured on the WGS84 ellipsoid.
        val results = FloatArray(3)
        Location.distanceBetween(
            latitude, longitude,
            destination.latitude, destination.longitude,
            results
        )
        // results[1] là initial bearing
        return Azimuth(results[1])
    }

    // Khoảng cách (mét) tới destination
    fun distanceTo(destination: Coordinate): Float {
        val results = FloatArray(3)
        Location.distanceBetween(
            latitude, longitude,
            destination.latitude, destination.longitude,
            results
        )
        return results[0]
    }

    override fun toString(): String {
        return "${formatLatitude()}, ${formatLongitude()}"
    }
    companion object {

        /**
         * Shared instance at latitude 0, longitude 0.
         */
        val origin = Coordinate(0.0, 0.0)

        private fun isValidLatitude(degree: Double): Boolean {
            return degree.absoluteValue <= 90
        }

        private fun isValidLongitude(degree: Double): Boolean {
            return degree.absoluteValue <= 180
        }

        /**
         * The first parser that returns non-null wins. A plain number such as "52.5" matches
         * neither regex, so it reaches parseDecimal.
         */
        fun parseLatitude(latitude: String): Double? {
            return parseDegreesMinutesSeconds(latitude, true)
                ?: parseDegreesMinutes(latitude, true)
                ?: parseDecimal(latitude, true)
        }

        fun parseLongitude(longitude: String): Double? {
            return parseDegreesMinutesSeconds(longitude, false)
                ?: parseDegreesMinutes(longitude, false)
                ?: parseDecimal(longitude, false)
        }

        private fun parseDegreesMinutes(coordinate: String, isLatitude: Boolean): Double? {
            try {
                val pattern = if (isLatitude) {
                    // Pattern cho độ phút: 53°28.53'N
                    "(\\d+)°\\s*([\\d.]+)'\\s*([nNsS])"
                } else {
                    // Pattern cho độ phút: 20°23.54'E
                    "(\\d+)°\\s*([\\d.]+)'\\s*([wWeE])"
                }

                val regex = pattern.toRegex()
                val matchResult = regex.find(coordinate)

                // find matches anywhere in the string, so text around the coordinate is ignored.
                // Degrees must be a whole number, while minutes may carry a decimal part.
                matchResult?.let {
                    val groups = it.groupValues
                    val degrees = groups[1].toDouble()
                    val minutes = groups[2].toDouble()

                    // For 53°28.53'N this is 53 + 28.53/60 = 53.4755.
                    val totalDegrees = degrees + (minutes / 60)

                    // Xác định hướng
                    val direction = if (isLatitude) {
                        groups[3].lowercase(Locale.getDefault()) == "n"
                    } else {
                        groups[3].lowercase(Locale.getDefault()) == "e"
                    }

                    // S and W make the value negative, so 20°23.54'W becomes -20.3923.
                    val result = if (direction) totalDegrees else -totalDegrees

                    // Only the final range is checked, so a value past ±90 or ±180 gives null
                    // instead of being clamped.
                    return if (isLatitude && isValidLatitude(result)) result
                    else if (!isLatitude && isValidLongitude(result)) result
                    else null
                }
            } catch (_: Exception) {
            }
            return null
        }

        private fun parseDegreesMinutesSeconds(coordinate: String, isLatitude: Boolean): Double? {
            try {
                val pattern = if (isLatitude) {
                    // Pattern for DMS: 52°31'9.73"N
                    "(\\d+)°\\s*(\\d+)'\\s*([\\d.]+)\"\\s*([nNsS])"
                } else {
                    // Pattern for DMS: 21°2'6.15"E
                    "(\\d+)°\\s*(\\d+)'\\s*([\\d.]+)\"\\s*([wWeE])"
                }

                val regex = pattern.toRegex()
                val matchResult = regex.find(coordinate)

                matchResult?.let {
                    val groups = it.groupValues
                    val degrees = groups[1].toDouble()
                    val minutes = groups[2].toDouble()
                    val seconds = groups[3].toDouble()

                    // For 52°31'9.73"N this is 52 + 31/60 + 9.73/3600 = 52.519369.
                    val totalDegrees = degrees + (minutes / 60) + (seconds / 3600)

                    // Xác định hướng
                    val direction = if (isLatitude) {
                        groups[4].lowercase(Locale.getDefault()) == "n"
                    } else {
                        groups[4].lowercase(Locale.getDefault()) == "e"
                    }

                    val result = if (direction) totalDegrees else -totalDegrees

                    return if (isLatitude && isValidLatitude(result)) result
                    else if (!isLatitude && isValidLongitude(result)) result
                    else null
                }
            } catch (_: Exception) {
            }
            return null
        }

        private fun parseDecimal(coordinate: String, isLatitude: Boolean): Double? {
            try {
                val value = coordinate.toDoubleOrNull()
                value?.let {
                    return if (isLatitude && isValidLatitude(it)) it
                    else if (!isLatitude && isValidLongitude(it)) it
                    else null
                }
            } catch (_: Exception) {
            }
            return null
        }
    }
}
