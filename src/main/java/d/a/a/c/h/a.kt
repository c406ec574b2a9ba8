package d.a.a.c.h

/** Units of distance, each with its length in meters. */
enum class a(val meters: Float) {
    Kilometers(1000f), Meters(1f)
}
