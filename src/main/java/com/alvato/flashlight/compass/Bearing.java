package com.alvato.flashlight.compass;

import androidx.annotation.NonNull;

import app.geo.CompassDirection;
import app.geo.lib.core.math.Angles;

import kotlin.math.MathKt;

public final class Bearing {
    public Bearing(float degrees) {
        this.degrees = Angles.normalize(degrees);
    }

    @NonNull
    public final Bearing plus(float degrees) {
        return new Bearing(this.degrees + degrees);
    }

    @NonNull
    public final CompassDirection toCompassDirection() {
        // For example, 350 degrees gives 350/45 ≈ 7.78, which rounds to 8, and 8 × 45 = 360, which
        // % 360 makes 0. Values near a full turn therefore wrap to 0.
        // Snap to the nearest multiple of 45 degrees
        float bearing = 45.0F * MathKt.roundToInt(this.degrees / 45.0F) % 360.0F;
        for (CompassDirection compassPoint : CompassDirection.values()) {
            if (bearing == compassPoint.getAzimuth()) {
                return compassPoint;
            }
        }

        // Used when no constant's azimuth equals the snapped value.
        return CompassDirection.North;
    }

    public final float getDegrees() {
        return this.degrees;
    }

    private final float degrees;
}
