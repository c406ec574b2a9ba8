/*
 * Drives the torch through the UI and reads it back from the shadowed CameraManager for camera
 * "0". Each test launches a new MainActivity in start() and tears it down in close(). pick()
 * scrolls the picker so that HomeFragment.position changes. watchTorch() samples the torch state
 * on the test thread. A steady light gives only true, darkness gives only false, and blinking
 * gives both, so the tests expect blinking to run on another thread while the test thread sleeps.
 */
package com.alvato.flashlight

import android.hardware.camera2.CameraManager
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvato.flashlight.brightness.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.alvato.flashlight.ui.activity.MainActivity

@RunWith(RobolectricTestRunner::class)
class TorchTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var camera: CameraManager
    /**
     * This getter runs on every access, so each read samples the torch mode at that moment.
     */
    private val torch get() = shadowOf(camera).getTorchMode("0")
    private val switch get() = controller.get().findViewById<Switch>(R.id.switch_button)
    private val recycler get() = controller.get().findViewById<RecyclerView>(R.id.recycler)
    /**
     * The cast throws ClassCastException if the container holds any other fragment.
     */
    private val home get() = controller.get().supportFragmentManager.findFragmentById(R.id.container) as HomeFragment

    @Before
    fun start() {
        controller = launch()
        camera = controller.get().getSystemService(CameraManager::class.java)
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    /** The device reports the torch's state to a new torch callback, as the platform does. */
    private fun reportTorch(lit: Boolean) = camera.setTorchMode("0", lit)

    /** Scrolls the picker by [pages] items, towards higher pages. */
    private fun pick(pages: Int) = recycler.scrollBy(-pages * recycler.getChildAt(0).width, 0)

    /** The torch states seen over [millis]. */
    private fun watchTorch(millis: Long): Set<Boolean> {
        // The samples go into a set, so it keeps which states appeared but not how often or in
        // what order.
        val seen = mutableSetOf<Boolean>()
        // This is a wall-clock deadline, and the loop samples about every 5 ms, so a 300 ms watch
        // takes about 60 samples.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            seen.add(torch)
            // Sleeping does not idle Robolectric's main looper, so any change seen during the
            // watch was made on another thread.
            Thread.sleep(5)
        }
        return seen
    }

    /** Picks page 0, a steady light, and turns the switch on. */
    private fun lightSteadily() {
        // The torch is reported off first so the switch reads unchecked. Checking it afterwards is
        // then a real change, which fires the switch's listener.
        reportTorch(false)
        // This moves back by the current position, so from page 4 the call is pick(-4) and ends on
        // page 0.
        pick(-home.position)
        switch.isChecked = true
    }

    @Test
    fun switchLightsAndDarkensTheTorch() {
        lightSteadily()
        // Samples that are all true over 300 ms show the light never dropped, which a blinking
        // page would fail.
        assertEquals(setOf(true), watchTorch(300))
        switch.isChecked = false
        assertEquals(setOf(false), watchTorch(300))
    }

    @Test
    fun litTorchSetsTheSwitchAndGoesOutWhileStopped() {
        // The torch is lit through the camera service, not the switch, and the asserts expect both
        // the switch and torchOn to follow it.
        reportTorch(true)
        assertTrue(switch.isChecked)
        assertTrue(home.torchOn)
        assertTrue(watchTorch(200).contains(true))
        // The activity is paused and stopped but not destroyed, so it can be restarted, and the
        // torch must already be dark when stop() returns.
        controller.pause().stop()
        assertFalse(torch)
        // After restart and resume the light must come back, and it gets a wider 700 ms window.
        controller.restart().resume()
        assertTrue(watchTorch(700).contains(true))
    }

    @Test
    fun switchingOffWhileBlinkingLeavesTheTorchDark() {
        lightSteadily()
        // Page 9 blinks, so the torch keeps changing off the main thread while the switch is
        // turned off.
        pick(9)
        val main = Thread.currentThread()
        val relit = CountDownLatch(1)
        // Holds the switch's torch-off call until the blink thread lights the torch, or for 1 s.
        camera.registerTorchCallback(object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                if (Thread.currentThread() != main && enabled) relit.countDown()
                // Blocking the main thread's off report forces the worst order, in which the torch
                // is lit again after the switch darkened it, yet the watch below expects only dark
                // samples. The 1 s limit keeps the test from hanging if no relight comes.
                if (Thread.currentThread() == main && !enabled) relit.await(1, TimeUnit.SECONDS)
            }
        }, null)
        switch.isChecked = false
        assertEquals(setOf(false), watchTorch(300))
    }

    @Test
    fun pagePicksTheBlinkRate() {
        lightSteadily()
        // Only true over 1200 ms shows that page 0 does not blink, even across a long window.
        assertEquals(setOf(true), watchTorch(1200))
        pick(9)
        assertEquals(9, home.position)
        // Both states within 500 ms show the torch changed at least once in half a second on page
        // 9.
        assertEquals(setOf(true, false), watchTorch(500))
        // Only the attached children are read, so the label "9" must be on screen.
        val labels = (0 until recycler.childCount).map { recycler.getChildAt(it) as TextView }
        val yellow = ContextCompat.getColor(controller.get(), R.color.yellow)
        // Exactly one visible label may be yellow, and it must be the picked page.
        assertEquals(listOf("9"), labels.filter { it.currentTextColor == yellow }.map { it.text.toString() })
    }

    @Test
    fun pickerWrapsFromTheLastPageToTheFirst() {
        // Pages run from 0 to 10. Moving 10 minus the position forward reaches 10, one more step
        // wraps to 0, and one step back returns to 10.
        pick(10 - home.position)
        assertEquals(10, home.position)
        pick(1)
        assertEquals(0, home.position)
        pick(-1)
        assertEquals(10, home.position)
    }
}
