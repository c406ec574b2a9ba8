/*
 * Answers capability questions from two system sources: SensorManager for sensor types and the
 * package manager for GPS hardware. When SensorManager is absent, hasSensor reports false for
 * every type.
 */
package sensorkit.core.base.device

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.SensorManager

/** What the device can sense. */
class SensorChecker(private val context: Context) {
    private val sensorManager = context.getSystemService(SensorManager::class.java)

    /** Whether the device has a sensor of [type]. */
    fun hasSensor(type: Int) = sensorManager?.getDefaultSensor(type) != null

    /** Whether the device can locate itself by GPS. */
    fun hasGps() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
}
