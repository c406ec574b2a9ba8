package com.alvato.flashlight.compass;

import androidx.annotation.NonNull;

import kotlin.math.MathKt;

public final class Bearing {
    public Bearing(float degrees) {
        this.degrees = d.a.a.c.e.b.g(degrees);
    }

    @NonNull
    public final Bearing plus(float degrees) {
        return new Bearing(this.degrees + degrees);
    }

    @NonNull
    public final d.a.a.c.c.c_2 toCompassDirection() {
        // For example, 350 degrees gives 350/45 ≈ 7.78, which rounds to 8, and 8 × 45 = 360, which
        // % 360 makes 0. Values near a full turn therefore wrap to 0.
        d.a.a.c.c.c_2[] dir = d.a.a.c.c.c_2.values();
        // Snap to the nearest multiple of 45 degrees
        float bearing = 45.0F * (float) MathKt.roundToInt(this.degrees / 45.0F) % 360.0F;
        d.a.a.c.c.c_2[] points = dir;
        int count = dir.length;

        d.a.a.c.c.c_2 compassPoint;
        for (int index = 0; index < count; ++index) {
            compassPoint = points[index];
            if (bearing == compassPoint.a()) {
                return compassPoint;
            }
        }

        // Used when no constant's a() equals the snapped value.
        return d.a.a.c.c.c_2.North;
    }

    public final float getDegrees() {
        return this.degrees;
    }

    private final float degrees;
}
