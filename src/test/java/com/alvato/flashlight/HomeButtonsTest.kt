/*
 * Drives MainActivity's home screen under Robolectric. Each test clicks buttons and idles the main
 * looper so posted work runs, then checks the effect: audio streams, started intents, the rating
 * dialog, window brightness, fragment swaps, or the interstitial ad cycle. Each test launches
 * afresh. All but the ad test clear InterstitialAdManager.loadedAd first, so a tap does its own
 * work instead of showing an ad.
 */
package com.alvato.flashlight

import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import com.alvato.flashlight.ads.InterstitialAdManager
import com.alvato.flashlight.brightness.BrightnessFragment
import com.alvato.flashlight.brightness.HomeFragment
import com.alvato.flashlight.ui.activity.MainActivity
import com.warkiz.widget.IndicatorSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeButtonsTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Whichever fragment currently fills the container.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** Starts the app and waits for the first ad; the home tests clear it, the ad test keeps it. */
    @Before
    fun start() {
        controller = launch()
        // Runs the work posted during launch, including the first ad load.
        ShadowLooper.idleMainLooper()
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
    }

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after the click lets posted work, such as dialogs and fragment commits, finish
        // before the checks.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The resource id the volume icon's drawable was created from, as recorded by the Robolectric
     * shadow.
     */
    private fun volumeIcon() = shadowOf(activity.findViewById<ImageView>(R.id.btnVolume).drawable).createdFromResId

    @Test
    fun volumeButtonMutesThenUnmutes() {
        InterstitialAdManager.loadedAd = null
        val audio = activity.getSystemService(AudioManager::class.java)
        val streams = listOf(AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM)
        tap(R.id.frameVolume)
        // One tap mutes all five streams together and swaps the icon to the off drawable.
        assertTrue(streams.all { audio.isStreamMute(it) })
        assertEquals(R.drawable.ic_volume_off, volumeIcon())
        tap(R.id.frameVolume)
        // A second tap unmutes every stream and restores the on icon.
        assertTrue(streams.none { audio.isStreamMute(it) })
        assertEquals(R.drawable.ic_volume_on, volumeIcon())
    }

    @Test
    fun shareButtonSendsTheShareTextThroughAChooser() {
        InterstitialAdManager.loadedAd = null
        tap(R.id.frameShare)
        // The share intent is wrapped in a chooser, so the outer intent is ACTION_CHOOSER and the
        // real one is inside EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The text carries the store link built from the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.alvato.flashlight"))
    }

    @Test
    fun rateDialogAnimatesOpensTheStoreAndClosesOnBack() {
        InterstitialAdManager.loadedAd = null
        tap(R.id.frameRateStar)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The hand image is animating as soon as the dialog shows.
        assertNotNull(dialog.findViewById<View>(R.id.ivHand).animation)
        // Two seconds of fake looper time let the timed work finish and the stars reach 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(5f, dialog.findViewById<RatingBar>(R.id.ratingBarStar).rating, 0f)
        // This button closes the dialog and opens the package's store page.
        dialog.findViewById<View>(R.id.llOpenMyApp).performClick()
        assertFalse(dialog.isShowing)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("market://details?id=com.alvato.flashlight", store.dataString)

        tap(R.id.frameRateStar)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // A back key press alone closes the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun brightnessSliderSetsTheWindowBrightness() {
        InterstitialAdManager.loadedAd = null
        tap(R.id.frameBrightness)
        assertTrue(fragment is BrightnessFragment)
        val slider = activity.findViewById<IndicatorSeekBar>(R.id.seekbarBrightness)
        // Aims 30% of the way along the track, measured inside the side paddings.
        val x = slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * 0.3f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // Down, move and up at one point and time amount to a tap at that spot.
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, slider.height / 2f, 0))
        }
        assertEquals(3, slider.progress)
        // Progress 3 turns into 0.3 window brightness.
        assertEquals(0.3f, activity.window.attributes.screenBrightness, 1e-6f)
        // The back button swaps HomeFragment back into the container.
        tap(R.id.ivBackHome)
        assertTrue(fragment is HomeFragment)
    }

    @Test
    fun everyFourthTapShowsALoadedAd() {
        // Not cleared here: the ad loaded at start must exist.
        val firstAd = InterstitialAdManager.loadedAd
        assertNotNull(firstAd)
        tap(R.id.frameShare)
        // With an ad loaded, the first tap shows the ad and starts no share chooser.
        assertNull(shadowOf(activity).nextStartedActivity)
        val secondAd = InterstitialAdManager.loadedAd
        assertNotNull(secondAd)
        // Showing an ad loads a new one, a different object.
        assertNotSame(firstAd, secondAd)
        // The next three taps share as usual.
        repeat(3) {
            tap(R.id.frameShare)
            assertNotNull(shadowOf(activity).nextStartedActivity)
        }
        // The fifth tap, four after the last ad, shows an ad again and replaces it with a new
        // load.
        tap(R.id.frameShare)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNotSame(secondAd, InterstitialAdManager.loadedAd)
    }
}
