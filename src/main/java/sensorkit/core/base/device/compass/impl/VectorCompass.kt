/*
 * Keeps the latest accelerometer and magnetometer values. Once both have arrived, each event of
 * either type builds a rotation matrix and yields a fresh azimuth from it.
 */
package sensorkit.core.base.device.compass.impl

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager

/** The compass worked out from the accelerometer and the magnetometer. */
class VectorCompass(context: Context, filterAmount: Int, useTrueNorth: Boolean) :
    CompassProvider(context, filterAmount, useTrueNorth) {

    /**
     * Null until its sensor's first event; until both are set, azimuthOf returns null, so early
     * events never enter the average.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    override val sensorTypes = intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)

    override fun azimuthOf(event: SensorEvent): Float? {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Copied so later events can't change the stored values.
            gravity = event.values.clone()
        } else {
            geomagnetic = event.values.clone()
        }
        val rotation = FloatArray(9)
        // getRotationMatrix fails when gravity is near zero, as in free fall, and that event is
        // then skipped.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity ?: return null, geomagnetic ?: return null)) {
            return null
        }
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        // getOrientation gives the azimuth in radians from -π to π, so this ranges from -180 to
        // 180 and the base class wraps it.
        return Math.toDegrees(orientation[0].toDouble()).toFloat()
    }
}
