/*
 * Takes the azimuth straight from the first value of each orientation-sensor event, in degrees. It
 * never returns null, so every event enters the average.
 */
package sensorkit.core.base.device.compass.impl

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent

/** The legacy compass, read from the orientation sensor. */
class LegacyCompass(context: Context, filterAmount: Int, useTrueNorth: Boolean) :
    CompassProvider(context, filterAmount, useTrueNorth) {

    @Suppress("DEPRECATION")
    override val sensorTypes = intArrayOf(Sensor.TYPE_ORIENTATION)

    override fun azimuthOf(event: SensorEvent) = event.values[0]
}
