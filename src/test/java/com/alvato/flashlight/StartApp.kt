/*
 * Sets up fake sensors and launches the app once. It then walks the visible view tree, printing
 * ids and texts, and renders the window into a PNG.
 */
package com.alvato.flashlight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSensor
import java.io.File

/**
 * The start command's example, not a test: plays the device (a camera and compass sensors), starts
 * the app from its launcher activity, prints what the home screen shows and saves a picture of it
 * to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        // Registers the sensor types that both compass providers read, so compass features find
        // them.
        @Suppress("DEPRECATION")
        for (type in intArrayOf(Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) {
            sensors.addSensor(ShadowSensor.newInstance(type))
        }
        val controller = launch()
        val screen = controller.get().window.decorView
        print(screen)
        // Sized to the laid-out decor view; native graphics mode makes draw produce real pixels.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // PNG is lossless, so the quality of 100 has no effect.
        File("target/home.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen to target/home.png")
        controller.pause().stop().destroy()
    }

    private fun print(view: View) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        // Only ids in the app's own resource range get a name; framework and generated ids print
        // as "(no id)".
        val id = if (view.id > 0x7f000000) view.resources.getResourceEntryName(view.id) else null
        // Text is quoted only when it is non-empty.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" }
        if (id != null || text != null) {
            println("${id ?: "(no id)"}: ${view.javaClass.simpleName}${text ?: ""}")
        }
        // Depth-first in child order, so output follows the drawing order.
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
    }
}
