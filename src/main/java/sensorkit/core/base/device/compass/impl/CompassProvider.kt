/*
 * Turns raw sensor events into one smoothed azimuth shared by callback listeners. Subclasses
 * choose the sensor types and pull one magnetic azimuth from each event. The first register starts
 * the sensors and fixes the declination. Each event feeds a sliding window, whose circular mean
 * plus the declination becomes reading. Listeners that return false are removed, and the last
 * removal stops the sensors. The declination changes only when the sensors start again after every
 * listener has left.
 */
package sensorkit.core.base.device.compass.impl

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import app.geo.Azimuth
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A compass. Each new reading calls every listener, and one that returns false is dropped; the
 * sensors are listened to only while there are listeners. The azimuth is averaged over the last
 * [filterAmount] readings and, with [useTrueNorth], turned by the magnetic declination at the
 * device's last known location.
 */
abstract class CompassProvider(
    private val context: Context,
    private val filterAmount: Int,
    private val useTrueNorth: Boolean
) : SensorEventListener {
    private val sensorManager = context.getSystemService(SensorManager::class.java)
    /**
     * May hold the same lambda twice; it then has to be unregistered twice.
     */
    private val listeners = mutableListOf<() -> Boolean>()
    /**
     * A sliding window of the latest magnetic azimuths, oldest first.
     */
    private val readings = mutableListOf<Float>()
    private var declination = 0f
    private var reading = Azimuth(0f)

    /** The types of the sensors this compass reads. */
    protected abstract val sensorTypes: IntArray

    /** The magnetic azimuth in degrees that [event] gives, or null while it can't be told. */
    protected abstract fun azimuthOf(event: SensorEvent): Float?

    fun register(listener: () -> Boolean) {
        // Starting before adding means start runs once per change from idle to active.
        if (listeners.isEmpty()) {
            start()
        }
        listeners.add(listener)
    }

    fun unregister(listener: () -> Boolean) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            // Runs only once the last listener is gone.
            sensorManager.unregisterListener(this)
        }
    }

    fun currentReading() = reading

    private fun start() {
        // Stays 0 when there is no last GPS location or no permission to read one, so the reading
        // is then magnetic.
        declination = if (useTrueNorth) magneticDeclination() else 0f
        for (type in sensorTypes) {
            val sensor = sensorManager.getDefaultSensor(type) ?: continue
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    private fun magneticDeclination(): Float {
        val location = try {
            context.getSystemService(LocationManager::class.java)
                .getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (_: SecurityException) {
            null
        } ?: return 0f
        // GeomagneticField returns the declination in degrees for that place at the current time.
        return GeomagneticField(
            location.latitude.toFloat(), location.longitude.toFloat(),
            location.altitude.toFloat(), System.currentTimeMillis()
        ).declination
    }

    override fun onSensorChanged(event: SensorEvent) {
        // A null azimuth returns here and leaves both the window and the listeners untouched.
        readings.add(azimuthOf(event) ?: return)
        // A filterAmount of 0 or less acts as 1. With 2, the readings 10, 30 and 50 leave 30 and
        // 50, whose mean is 40.
        while (readings.size > filterAmount.coerceAtLeast(1)) {
            readings.removeAt(0)
        }
        // Averaged as unit vectors, so 350 and 10 give 0, not 180.
        val radians = readings.map { Math.toRadians(it.toDouble()) }
        val mean = Math.toDegrees(atan2(radians.sumOf { sin(it) }, radians.sumOf { cos(it) }))
        // atan2 yields -180 to 180: readings 350 and 330 give -20, declination 5 makes -15, and
        // Azimuth wraps that to 345.
        reading = Azimuth(mean.toFloat() + declination)
        // Iterates a copy so that unregister can change listeners during the pass. The reading is
        // already stored, and if the last listener drops out the sensors stop.
        listeners.toList().filterNot { it() }.forEach { unregister(it) }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }
}
