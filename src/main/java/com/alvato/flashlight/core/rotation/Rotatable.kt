/*
 * Lets CompassDial be used under the name Rotatable.
 */
package com.alvato.flashlight.core.rotation

typealias Rotatable = com.alvato.flashlight.feature.dial.CompassDial
