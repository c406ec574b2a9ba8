/*
 * Adapts an ImageView to the CompassDial interface. It remembers the rotation it was given while
 * turning the image the other way.
 */
package com.alvato.flashlight.compass;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alvato.flashlight.feature.dial.CompassDial;

public final class CompassRotator implements CompassDial {
    private float rotation;
    @NonNull
    private final ImageView compassImage;

    public CompassRotator(@NonNull ImageView compass) {
        this.compassImage = compass;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * For example, setRotation(30) turns the image to -30 degrees, yet getRotation() then returns
     * 30.
     */
    @Override
    public void setRotation(float value) {
        // The image turns opposite to the given rotation
        compassImage.setRotation(-value);
        rotation = value;
    }
}
