package sensorkit.core.base.device.navigation

import android.content.Context

/** A navigator. */
interface Navigator

/** The navigator of this device. */
class DeviceNavigator(context: Context) : Navigator
