package d.a.a.c.h

/** Converts distances between units. */
class e_2 {
    fun a(value: Float, from: a, to: a) = value * from.meters / to.meters
}
