/*
 * Holds one CompassPreferences built from the given context.
 */
package com.alvato.flashlight.compass

import android.content.Context

class UserPreferences(context: Context) {
    val compass = CompassPreferences(context)
}
