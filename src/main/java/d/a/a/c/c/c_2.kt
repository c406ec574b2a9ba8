package d.a.a.c.c

/** The eight compass points; [a] is the azimuth of each. */
enum class c_2(private val azimuth: Float) {
    North(0f), NorthEast(45f), East(90f), SouthEast(135f),
    South(180f), SouthWest(225f), West(270f), NorthWest(315f);

    fun a() = azimuth
}
