package d.a.a.d.c.o

import android.content.Context

/** A thermometer. */
interface b

/** The thermometer of the device's sensor of [sensorType]. */
class c_2(context: Context, sensorType: Int) : b

/** The thermometer used when the device has no temperature sensor. */
class a(context: Context) : b
