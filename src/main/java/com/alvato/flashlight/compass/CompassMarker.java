/*
 * An empty class with only a no-argument constructor and no state.
 */
package com.alvato.flashlight.compass;

public final class CompassMarker {
    public CompassMarker() {
    }

}
