/*
 * Anything whose rotation in degrees can be read and set as the compass turns.
 */
package com.alvato.flashlight.feature.dial;

/**
 * A dial turned to the compass reading, in degrees.
 */
public interface CompassDial {
    float getRotation();

    void setRotation(float value);
}
