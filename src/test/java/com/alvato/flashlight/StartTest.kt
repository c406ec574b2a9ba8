/*
 * Checks that launching the app shows the home screen and caches an interstitial ad. launch()
 * gives the shadowed CameraManager a camera with id "0" and then builds MainActivity. TorchTest
 * also starts each test from launch(). The test checks HomeFragment in the container, the visible
 * switch and the filled picker, and then runs the main looper so the ad load can answer.
 */
package com.alvato.flashlight

import android.hardware.camera2.CameraManager
import android.view.View
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.alvato.flashlight.ads.InterstitialAdManager
import com.alvato.flashlight.brightness.HomeFragment
import com.alvato.flashlight.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper

/** Starts the app from its launcher activity, with one camera, as the device would. */
fun launch(): ActivityController<MainActivity> {
    // This must come before setup(), which runs the activity's create, start and resume, so that
    // camera "0" already exists when the activity first reaches the camera service.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java))
        .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensHomeScreenAndLoadsAnAd() {
        val controller = launch()
        val activity = controller.get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<Switch>(R.id.switch_button).visibility)
        assertTrue(activity.findViewById<RecyclerView>(R.id.recycler).childCount > 0)
        // In the stub, the ad load answers through a task posted to the main looper, so loadedAd
        // stays null until this runs.
        ShadowLooper.idleMainLooper()
        assertNotNull(InterstitialAdManager.loadedAd)
        controller.pause().stop().destroy()
    }
}
