/*
 * Checks the geographic helpers against worked values. These cover parsing coordinate text with
 * hemisphere signs and range limits, printing degrees, minutes and seconds, and distance and
 * bearing from the origin. They also cover a Parcel round trip, wrapping and naming of bearings,
 * and the SensorLocator's choice of thermometer and navigator from the sensors present.
 */
package com.alvato.flashlight

import android.content.Context
import android.hardware.SensorManager
import android.os.Parcel
import app.geo.CompassDirection
import app.geo.Coordinate
import com.alvato.flashlight.compass.Bearing
import com.alvato.flashlight.compass.SensorLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import sensorkit.core.base.device.navigation.DeviceNavigator
import sensorkit.core.base.device.thermometer.FallbackThermometer
import sensorkit.core.base.device.thermometer.SensorThermometer

@RunWith(RobolectricTestRunner::class)
class GeoTest {
    @Test
    fun parsesEachFormWithItsHemisphere() {
        // 52 + 31/60 + 9.73/3600 = 52.519369, and N keeps it positive.
        assertEquals(52.51937, Coordinate.parseLatitude("52°31'9.73\"N")!!, 1e-5)
        // 21 + 2/60 + 6.15/3600 = 21.035042. W makes it negative, and the lowercase letter after a
        // space is accepted.
        assertEquals(-21.03504, Coordinate.parseLongitude("21°2'6.15\" w")!!, 1e-5)
        // Degrees with decimal minutes: 53 + 28.53/60 = 53.4755, and S makes it negative.
        assertEquals(-53.4755, Coordinate.parseLatitude("53°28.53'S")!!, 1e-6)
        assertEquals(20.39233, Coordinate.parseLongitude("20°23.54'E")!!, 1e-5)
        // A bare signed decimal is read as it is.
        assertEquals(-33.9, Coordinate.parseLatitude("-33.9")!!, 0.0)
    }

    @Test
    fun rejectsOutOfRangeAndMalformedText() {
        // 90 is the inclusive limit for latitude; 90.5 and 91° are rejected.
        assertEquals(90.0, Coordinate.parseLatitude("90")!!, 0.0)
        assertNull(Coordinate.parseLatitude("90.5"))
        assertNull(Coordinate.parseLatitude("91°0'0\"N"))
        // 180 W is allowed, as -180, but 180°30' is beyond range.
        assertEquals(-180.0, Coordinate.parseLongitude("180°0.0'W")!!, 0.0)
        assertNull(Coordinate.parseLongitude("180°30'0\"E"))
        // A number with two decimal points is malformed.
        assertNull(Coordinate.parseLatitude("52°31'9.7.3\"N"))
        assertNull(Coordinate.parseLongitude("east"))
        // A latitude can't carry an east or west letter.
        assertNull(Coordinate.parseLatitude("21°2'6.15\"E"))
    }

    @Test
    fun printsDegreesMinutesSeconds() {
        // 0.26° is 15.6', that is 15' and 36.0"; seconds print with one decimal and the sign
        // becomes the hemisphere.
        assertEquals("52°30'0.0\" N, 0°15'36.0\" W", Coordinate(52.5, -0.26).toString())
    }

    @Test
    fun measuresDistanceAndBearing() {
        val origin = Coordinate.origin
        // One degree of longitude at the equator is about 111,319.5 m, checked within 1 m.
        assertEquals(111_319.5f, origin.distanceTo(Coordinate(0.0, 1.0)), 1f)
        assertEquals(90f, origin.initialBearingTo(Coordinate(0.0, 1.0)).degrees(), 0.01f)
        // Westward bearings wrap to 270 rather than -90.
        assertEquals(270f, origin.initialBearingTo(Coordinate(0.0, -1.0)).degrees(), 0.01f)
    }

    @Test
    fun travelsThroughAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(Coordinate(48.8566, 2.3522), 0)
        // Rewinds so that reading starts where writing began; equality compares by value.
        parcel.setDataPosition(0)
        assertEquals(Coordinate(48.8566, 2.3522), parcel.readParcelable<Coordinate>(Coordinate::class.java.classLoader))
    }

    @Test
    fun bearingWrapsAndNamesTheNearestPoint() {
        // -10 wraps to 350, and 350 + 20 = 370 wraps to 10.
        assertEquals(350f, Bearing(-10f).degrees, 0f)
        assertEquals(10f, Bearing(350f).plus(20f).degrees, 1e-4f)
        // Each bearing goes to the nearest 45-degree point: 350 is 10 from North, and 100 is 10
        // from East.
        assertEquals(CompassDirection.North, Bearing(350f).toCompassDirection())
        assertEquals(CompassDirection.East, Bearing(100f).toCompassDirection())
        // -130 wraps to 230, which is 5 from SouthWest at 225.
        assertEquals(CompassDirection.SouthWest, Bearing(-130f).toCompassDirection())
    }

    @Test
    fun sensorsChooseTheThermometerAndNavigator() {
        val context: Context = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java))
        // Every sensor added here gets a name, and the two cases differ by the sensor added.
        fun sensor(type: Int, name: String) = ShadowSensor.newInstance(type).also {
            shadowOf(it).setName(name)
            sensors.addSensor(it)
        }
        // With only a sensor named "Barometer", the fallback thermometer is chosen.
        sensor(6, "Barometer")
        assertTrue(SensorLocator(context).createTemperatureSensor() is FallbackThermometer)
        sensor(65_536, "Battery Thermometer")
        // Once a sensor named "Battery Thermometer" is added, a new SensorLocator picks the sensor
        // thermometer.
        assertTrue(SensorLocator(context).createTemperatureSensor() is SensorThermometer)
        assertTrue(SensorLocator(context).createNavigator() is DeviceNavigator)
    }
}
