/*
 * Robolectric tests for the compass. They add fake sensors to the shadow SensorManager and push
 * events through them, then check several things: the needle on screen, release of sensors on
 * pause, the provider chosen from preferences, smoothing across north, the true-north correction,
 * and the defaults, limits and fallbacks of CompassPreferences.
 */
package com.alvato.flashlight

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.preference.PreferenceManager
import app.geo.lib.core.math.Angles
import com.alvato.flashlight.compass.CompassPreferences
import com.alvato.flashlight.compass.SensorLocator
import com.alvato.flashlight.compass.UserPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import sensorkit.core.base.device.compass.impl.LegacyCompass
import sensorkit.core.base.device.compass.impl.VectorCompass

@RunWith(RobolectricTestRunner::class)
class CompassTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val sensorManager = context.getSystemService(SensorManager::class.java)
    /**
     * The shadow lets tests add sensors and send events to every listener the app registered.
     */
    private val sensors = shadowOf(sensorManager)

    /**
     * Once added, getDefaultSensor finds the sensor, so a compass can register for it.
     */
    private fun addSensor(type: Int) = ShadowSensor.newInstance(type).also { sensors.addSensor(it) }

    private fun send(sensor: Sensor, vararg values: Float) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())

    /** The legacy compass, listened to, after [readings] of the orientation sensor. */
    private fun legacyReading(filterAmount: Int, trueNorth: Boolean, vararg readings: Float): Float {
        @Suppress("DEPRECATION")
        val orientation = addSensor(Sensor.TYPE_ORIENTATION)
        val compass = LegacyCompass(context, filterAmount, trueNorth)
        // A listener that always returns true keeps the compass started and is never dropped, so
        // each sent value lands in the window.
        compass.register { true }
        // Only the first value counts; the other two just fill the event.
        readings.forEach { send(orientation, it, 0f, 0f) }
        return compass.currentReading().degrees()
    }

    @Test
    fun needleFollowsTheCompassWhileTheScreenIsResumed() {
        @Suppress("DEPRECATION")
        addSensor(Sensor.TYPE_ORIENTATION)
        val accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // The screen is started after the sensors exist, so its compass finds them when it
        // registers.
        val controller = launch()
        val needle = controller.get().findViewById<ImageView>(R.id.needle)
        // Lying flat, top edge to the east: magnetic north lies to the device's left.
        send(accelerometer, 0f, 0f, 9.81f)
        send(magnetometer, -20f, 0f, -40f)
        // Magnetic north to the left means the top points east, azimuth 90, and the needle turns
        // by minus that.
        assertEquals(-90f, needle.rotation, 0.5f)
        controller.pause()
        // Pausing must release every sensor listener.
        assertTrue(sensors.listeners.isEmpty())
        controller.resume()
        // North now lies to the right, so the top points west: -90 wraps to 270.
        send(magnetometer, 20f, 0f, -40f)
        // The needle shows -270, the negated wrapped azimuth, not +90.
        assertEquals(-270f, needle.rotation, 0.5f)
        controller.pause().stop().destroy()
    }

    @Test
    fun cardHidesWithoutAnOrientationSensor() {
        val controller = launch()
        // No sensor is added here, so the card is hidden.
        assertEquals(View.INVISIBLE, controller.get().findViewById<View>(R.id.cardCompass).visibility)
        controller.pause().stop().destroy()
    }

    @Test
    fun legacyPreferencePicksTheLegacyCompass() {
        // With no preference stored, the accelerometer-and-magnetometer compass is chosen.
        assertTrue(SensorLocator(context).createCompassSensor() is VectorCompass)
        UserPreferences(context).compass.setUseLegacyCompass(true)
        // A fresh SensorLocator reads the new preference.
        assertTrue(SensorLocator(context).createCompassSensor() is LegacyCompass)
    }

    @Test
    fun smoothingAveragesAcrossNorth() {
        // A window of two holds 350 and 10.
        val mean = legacyReading(2, false, 350f, 10f)
        // The mean is north but may come out as 0 or just under 360, so its cosine is compared
        // with 1 instead.
        assertEquals(1.0, Math.cos(Math.toRadians(mean.toDouble())), 1e-4)
    }

    @Test
    fun trueNorthAddsTheDeclinationWhereTheDeviceWas() {
        // With no last known location the declination is 0, so 100 stays 100.
        assertEquals(100f, legacyReading(1, true, 100f), 0.01f)
        // Without an altitude set, the Location reports 0, matching the altitude used for the
        // expected value below.
        val place = Location(LocationManager.GPS_PROVIDER).apply { latitude = 60.0; longitude = -45.0 }
        shadowOf(context.getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, place)
        // Worked out as the compass does, at the same place and close enough in time.
        val declination = android.hardware.GeomagneticField(60f, -45f, 0f, System.currentTimeMillis()).declination
        // A declination well away from 0 keeps the last check from passing with no correction at
        // all.
        assertTrue(Math.abs(declination) > 5)
        // Normalised because 100 plus a negative or large declination can leave [0, 360).
        assertEquals(Angles.normalize(100f + declination), legacyReading(1, true, 100f), 0.01f)
    }

    @Test
    fun preferencesKeepTheirRules() {
        val prefs = CompassPreferences(context)
        // Defaults: a window of one reading, the vector compass, and magnetic north.
        assertEquals(1, prefs.compassFilterAmount)
        assertFalse(prefs.isUseLegacyCompass)
        assertFalse(prefs.isUseTrueNorth)
        // With no stored choice, true north follows whether the device reports GPS hardware.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true)
        assertTrue(prefs.isUseTrueNorth)
        // An explicit choice overrides the GPS default.
        prefs.setUseTrueNorth(false)
        assertFalse(prefs.isUseTrueNorth)

        // Values above 3 are capped at 3, while 1.5 is kept as it is.
        prefs.setAverageSpeed(5.2f)
        assertEquals(3f, prefs.averageSpeed, 0f)
        prefs.setAverageSpeed(1.5f)
        assertEquals(1.5f, prefs.averageSpeed, 0f)

        // The default, 100,000, is used while nothing is stored.
        assertEquals(100_000f, prefs.maxBeaconDistance, 0f)
        prefs.setMaxBeaconDistance(2500f)
        assertEquals(2500f, prefs.maxBeaconDistance, 0.01f)
        val store = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // The distance is stored as a string; text that isn't a number falls back to the default.
        store.putString(context.getString(R.string.pref_max_beacon_distance), "abc").commit()
        assertEquals(100_000f, prefs.maxBeaconDistance, 0f)

        // With no format stored, the id is the degrees-minutes-seconds string.
        assertEquals(R.string.coordinate_format_string_dms, prefs.coordinateFormatResId)
        for ((format, id) in mapOf("dd" to R.string.coordinate_format_string_dd,
                "ddm" to R.string.coordinate_format_string_ddm, "utm" to R.string.coordinate_format_string_dms)) {
            store.putString(context.getString(R.string.pref_coordinate_format), format).commit()
            assertEquals(id, prefs.coordinateFormatResId)
        }
    }
}
