package sensorkit.core.base.device.thermometer

import android.content.Context

/** A thermometer. */
interface Thermometer

/** The thermometer of the device's sensor of [sensorType]. */
class SensorThermometer(context: Context, sensorType: Int) : Thermometer

/** The thermometer used when the device has no temperature sensor. */
class FallbackThermometer(context: Context) : Thermometer
