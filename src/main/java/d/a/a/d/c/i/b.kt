package d.a.a.d.c.i

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent

/** The legacy compass, read from the orientation sensor. */
class b(context: Context, filterAmount: Int, useTrueNorth: Boolean) :
    a(context, filterAmount, useTrueNorth) {

    @Suppress("DEPRECATION")
    override val sensorTypes = intArrayOf(Sensor.TYPE_ORIENTATION)

    override fun azimuthOf(event: SensorEvent) = event.values[0]
}
