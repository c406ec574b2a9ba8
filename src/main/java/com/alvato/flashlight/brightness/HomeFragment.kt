/*
 * Drives a flashlight screen: a looping horizontal strip of numbers 0 to 10 picks a blink rate, a
 * switch turns the camera torch on or off, and a compass needle follows sensor readings. The
 * switch listener and page selection both call startTorch, which turns the selected position into
 * an interval and either lights the torch steadily or starts a thread that toggles it. stopTorch
 * interrupts and joins that thread before turning the torch off. Each control's listener first
 * counts a click and may show an interstitial ad before or instead of its action. Lifecycle hooks
 * register the compass while resumed, turn the torch off on stop, and relight it on resume if
 * torchOn is still set.
 */
package com.alvato.flashlight.brightness

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Switch
import android.widget.TextView
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.github.zagum.switchicon.SwitchIconView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.material.card.MaterialCardView
import com.alvato.flashlight.R
import com.alvato.flashlight.ads.InterstitialAdManager
import com.alvato.flashlight.adapter.LoopAdapter
import com.alvato.flashlight.common.looping.LoopingLayoutManager
import com.alvato.flashlight.compass.CompassRotator
import com.alvato.flashlight.compass.SensorLocator
import com.alvato.flashlight.core.pager.PageSelectListener
import com.alvato.flashlight.core.pager.PagerScrollListener
import com.alvato.flashlight.core.rotation.Rotatable
import com.alvato.flashlight.ui.activity.BaseActivity
import sensorkit.core.base.device.compass.impl.CompassProvider

class HomeFragment : Fragment() {

    /**
     * Holds the rate dialog; animateRatingBar, animateHandHint and setupDismissButton look up
     * their views through it, so it must be assigned and shown before they run.
     */
    var dialog: AlertDialog? = null
    private lateinit var compass: CompassProvider
    private lateinit var roundCompass: Rotatable
    private lateinit var visibleCompass: Rotatable
    private lateinit var mLayoutManager: LoopingLayoutManager
    private var snapHelper: SnapHelper? = null
    var position = 0
    var listener: PageSelectListener? = null
    /**
     * Set by the torch callback when it finds the torch already on; the next switch change then
     * starts the torch without flipping torchOn, which the callback has already set.
     */
    var torchRequested = false
    private var sensorManager: SensorManager? = null
    private var compassSensor: Sensor? = null
    var cameraManager: CameraManager? = null
    /**
     * The torch state the user asked for; onStop leaves it true so that onResume can relight the
     * torch.
     */
    var torchOn = false
    /**
     * Written by the blink thread on each toggle and kept between threads, so a new blink thread
     * starts from the opposite of the last state it set.
     */
    var flashing = false
    /**
     * Assigned only when startFlashing starts a blink thread; reading it before then throws, and
     * every caller catches that.
     */
    private lateinit var thread: Thread
    var cameraId: String? = null
    /**
     * Starts above the threshold of 3, so the first control click shows an ad if one is loaded
     * (++5 gives 6, and 6 > 3).
     */
    var adCounter = 5
    /**
     * Lets the torch callback act on its first report only; the callback clears it after that
     * report.
     */
    var listenEnabled = true
    private var torchCallback: CameraManager.TorchCallback? = null

    private val sensorLocator : SensorLocator by lazy {
        SensorLocator(requireContext())
    }

    /**
     * Eleven labels, "0" through "10"; highlightPosition parses them back to ints to match them
     * against position.
     */
    private var adapter = LoopAdapter((0..10).map {
        it.toString()
    }.toTypedArray())
    var scrollMode = PagerScrollListener.ScrollMode.NOTIFY_ON_SCROLL
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The torch callback calls requireView, so it is unregistered together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        torchCallback?.let { cameraManager?.unregisterTorchCallback(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            stopTorch()
        } catch (e : Exception) {
        }
    }
    /**
     * Compass updates run only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        try {
            compass.unregister(::onCompassUpdate)
        } catch (e : Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
        try {
            if (torchOn) {
                startTorch()
            }
            compass.register(::onCompassUpdate)
        } catch (e : Exception) {
        }
    }

    /**
     * torchOn is left as it is, so onResume calls startTorch again when the user had the torch on.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (torchOn) {
                stopTorch()
            }
        } catch (e : Exception) {
        }
    }
    /**
     * setupTorchControls runs first because it looks up views and builds the list that the rest of
     * the screen relies on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTorchControls()
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        sensorManager = (activity?.getSystemService(Context.SENSOR_SERVICE)) as SensorManager
        compassSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        // Without an orientation sensor only the compass card is hidden; the compass below is
        // still created and registered.
        compassSensor ?: run {
            requireView().findViewById<MaterialCardView>(R.id.cardCompass)
                .visibility = View.INVISIBLE
        }
        compass = sensorLocator.createCompassSensor()
        roundCompass = CompassRotator(requireView().findViewById(R.id.needle))
        // updateCompassDial rotates visibleCompass, so assigning it here decides which needle
        // turns.
        visibleCompass = roundCompass
    }

    private fun setupTorchControls() {
        setupRecycler()
        cameraManager =
            context?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Takes the first camera id; if the list is empty or the call throws, cameraId stays
            // null and the later cameraId!! calls throw inside their try blocks.
            cameraId = cameraManager?.cameraIdList?.get(0)
        } catch (e: Exception) {
        }
        // Three cases: a pending torchRequested starts the torch; a checked switch while off turns
        // it on; an unchecked switch while on turns it off. A switch that already matches torchOn
        // does nothing beyond the ad check.
        requireView().findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, _ ->
            if (shouldShowAd()) {
                showInterstitialAd()
            }
            val sw = requireView().findViewById<Switch>(R.id.switch_button)
            if (torchRequested) {
                torchRequested = false
                startTorch()
            } else if (!torchOn && sw.isChecked) {
                torchOn = true
                startTorch()
            } else if (torchOn && !sw.isChecked) {
                torchOn = false
                stopTorch()
            }
        }
        torchCallback = object : CameraManager.TorchCallback() {
            // Only the first report is acted on. If it says the torch is on, checking the switch
            // fires the switch listener, which sees torchRequested and calls startTorch.
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                super.onTorchModeChanged(cameraId, enabled)
                if (listenEnabled) {
                    torchOn = enabled
                    if (torchOn) {
                        torchRequested = true
                        requireView().findViewById<Switch>(R.id.switch_button).isChecked =
                            true
                    }
                    listenEnabled = false
                }
            }

        }
        // A null handler delivers the callbacks on the calling thread's looper, here the main
        // thread, so they can touch views.
        cameraManager?.registerTorchCallback(torchCallback!!, null)
        // This click happens before the listener below is attached, so it runs none of this
        // fragment's actions; the same holds for the other performClick calls.
        requireView().findViewById<FrameLayout>(R.id.frameRateStar).performClick()
        requireView().findViewById<FrameLayout>(R.id.frameRateStar).setOnClickListener {
            // Either the ad or the rate dialog runs on a click, never both.
            if (shouldShowAd()) {
                showInterstitialAd()

            } else {
                val view = requireView().findViewById<SwitchIconView>(R.id.btnRateStar)
                view.switchState()
                showRateDialog()
            }
        }
        requireView().findViewById<FrameLayout>(R.id.frameVolume).performClick()
        requireView().findViewById<FrameLayout>(R.id.frameVolume).setOnClickListener {
            // Unlike the other controls, the volume action still runs after an ad is shown.
            if (shouldShowAd()) {
                showInterstitialAd()
            }
            val view = requireView().findViewById<SwitchIconView>(R.id.btnVolume)
            view.switchState()
            // The state read after switchState() picks mute or unmute.
            if (view.isIconEnabled) {
                muteAll()
                view.setImageResource(R.drawable.ic_volume_off)
            } else {
                unmuteAll()
                view.setImageResource(R.drawable.ic_volume_on)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.frameShare).performClick()
        requireView().findViewById<FrameLayout>(R.id.frameShare).setOnClickListener {

            // Either the ad is shown or the app is shared, never both.
            if (shouldShowAd()) {
                showInterstitialAd()
            } else {
                val view = requireView().findViewById<SwitchIconView>(R.id.btnShare)
                view.switchState()
                (activity as BaseActivity).shareApp()
            }

        }
        requireView().findViewById<FrameLayout>(R.id.frameBrightness).performClick()
        requireView().findViewById<FrameLayout>(R.id.frameBrightness).setOnClickListener {
            // Either the ad is shown or BrightnessFragment replaces this screen, never both.
            if(shouldShowAd()){
                showInterstitialAd()
            }else {
                (activity as BaseActivity).showFragment(R.id.container, BrightnessFragment(), true)
            }
        }
    }



    private fun showInterstitialAd() {
        // Resetting the counter means three more clicks pass before the next ad (counts 1, 2, 3
        // fail; 4 > 3 succeeds).
        adCounter = 0
        if (InterstitialAdManager.loadedAd != null) {
            InterstitialAdManager.loadedAd?.show(requireActivity())
            InterstitialAdManager.loadedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    val adManager = InterstitialAdManager()
                    adManager.loadAd(requireActivity())
                }
                // Clearing the shared ad makes shouldShowAd return false until a new ad loads
                // after dismissal.
                override fun onAdShowedFullScreenContent() {
                    InterstitialAdManager.loadedAd = null
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it, and its key listener returns true for
     * every key, so back is handled only by the explicit dismiss.
     */
    private fun showRateDialog() {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setCancelable(false)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_rate_star, null)
        dialogBuilder.setView(dialogView)
        dialog = dialogBuilder.create()
        // show() runs before the helpers so their findViewById calls find the inflated views.
        dialog?.show()
        animateRatingBar()
        animateHandHint()
        setupDismissButton()
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.dialog?.dismiss()
            }
            true
        })
    }
    private fun animateRatingBar() {
        val ratingBar = dialog?.findViewById<View>(R.id.ratingBarStar) as RatingBar
        // Animates the bar's rating property from its current value up to 5 stars over 1.5
        // seconds.
        val animator = ObjectAnimator.ofFloat(ratingBar, "rating", ratingBar.rating, 5f)
        animator.duration = 1500
        animator.start()
    }

    private fun animateHandHint() {
        val handHint = dialog?.findViewById<View>(R.id.ivHand) as ImageView
        // Fades the hand from fully visible to invisible in 1 second and then back, repeating
        // without end, so each full cycle takes 2 seconds.
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 1000
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        handHint.startAnimation(animation)
    }

    private fun setupDismissButton() {
        var textBtMyApp = dialog?.findViewById<View>(R.id.llOpenMyApp) as LinearLayout
        textBtMyApp.setOnClickListener {
            // The dialog is dismissed before the activity opens the other screen.
            dialog?.dismiss()
            (activity as BaseActivity).openMyApp()
        }
    }

    /**
     * Every reading rotates the dial, and the handler always returns true.
     */
    private fun onCompassUpdate() : Boolean {
        updateCompassDial()
        return true
    }

    private fun setupRecycler() {
        // Sizes are fixed and auto-measure is off, so the list does not re-measure itself as items
        // change.
        mLayoutManager = LoopingLayoutManager(requireContext(), RecyclerView.HORIZONTAL, true)
        requireView().findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        mLayoutManager.isAutoMeasureEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler).also {
            it.layoutManager = mLayoutManager
            it.adapter = adapter
            it.setHasFixedSize(true)
            // Called from PagerScrollListener when a page snaps into place: it recolours the
            // labels, stores the new position and, if the torch is on, restarts it at the new
            // rate.
            listener = object : PageSelectListener {
                override fun onPageSelected(pos: Int) {
                    highlightPosition(pos)
                    position = pos
                    if (torchOn) {
                        startTorch()
                    }
                }
            }
            // The list opens scrolled to item 2, but position keeps its value until a page is
            // selected.
            it.scrollToPosition(2)
            snapHelper = PagerSnapHelper()
            // PagerSnapHelper snaps one item at a time; PagerScrollListener uses it to find the
            // selected page.
            snapHelper?.attachToRecyclerView(it)
            it.addOnScrollListener(
                PagerScrollListener(
                    snapHelper as PagerSnapHelper,
                    scrollMode,
                    listener)
            )
        }

    }

    fun highlightPosition(position: Int) {
        var recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        // Only the children on screen are visited. Every child whose label matches is coloured,
        // yellow with the torch on and white with it off; all other labels turn black.
        for (i in recyclerView.childCount - 1 downTo 0) {
            val cView = recyclerView.getChildAt(i)
            val tv = cView?.findViewById<TextView>(R.id.tvStt)
            if (Integer.parseInt(tv?.text.toString()) == position) {
                if (torchOn) {
                    tv?.setTextColor(resources.getColor(R.color.yellow))
                } else {
                    tv?.setTextColor(resources.getColor(R.color.white))
                }
            } else {
                tv?.setTextColor(resources.getColor(R.color.black))
            }
        }

    }

    private fun shouldShowAd() : Boolean {
         // The pre-increment runs on every call, even when no ad is loaded, so the counter keeps
         // rising and an ad shows as soon as one loads.
         if ( (++adCounter > 3) && (InterstitialAdManager.loadedAd != null) ){
            return true
        }
        return false
    }
    fun startTorch() {
        requireView().findViewById<ImageView>(R.id.ivTriangle).setImageResource(R.drawable.ic_triangle_on)
        requireView().findViewById<ImageView>(R.id.needle).setImageResource(R.drawable.ic_compass_on)
        requireView().findViewById<FrameLayout>(R.id.ivBeam).visibility = View.VISIBLE
        highlightPosition(position)
        try {
            // Higher positions blink faster: 0 gives 1000 (steady light), 5 gives 500 ms per
            // toggle, and 10 gives 0, which is replaced by 50 ms.
            val interval = (10 - position) * 100
            if (interval == 0) {
                startFlashing(50)
            } else {
                startFlashing(interval)
            }
        } catch (ignored: Exception) {
        }
    }

    private fun stopTorch() {
        requireView().findViewById<ImageView>(R.id.ivTriangle).setImageResource(R.drawable.ic_triangle)
        requireView().findViewById<ImageView>(R.id.needle).setImageResource(R.drawable.ic_compass)
        requireView().findViewById<FrameLayout>(R.id.ivBeam).visibility = View.INVISIBLE
        highlightPosition(position)
        try {
            // The blink thread is stopped before the torch-off call, so it can't relight the torch.
            // If `thread` was never assigned (steady light only), interrupt throws and the catch
            // makes the torch-off call.
            thread.interrupt()
            thread.join()
            cameraManager?.setTorchMode(cameraId!!, false)
        } catch (e: Exception) {
            cameraManager?.setTorchMode(cameraId!!, false)
        }

    }

    private fun startFlashing(interval: Int) {
        try {
            // Stops any earlier blink thread, and waits for it to end, before a new rate takes
            // effect. On the first call `thread` is not yet assigned, and the catch absorbs that
            // access.
            thread.interrupt()
            thread.join()
        } catch (e: Exception) {
        }
        // An interval of 1000 ms means a steady light instead of blinking
        if (interval == 1000) {
            cameraManager?.setTorchMode(cameraId!!, true)
        } else {
            // Each pass flips the torch and the shared flashing flag, then sleeps for one
            // interval, so a full on/off cycle takes two intervals.
            thread = object : Thread() {
                override fun run() {
                    // Bounds the loop at 999999999 toggles; in practice it ends through the catch
                    // below.
                    var maxcount = 999999999
                    while (maxcount > 0) {
                        try {
                            if (!flashing) {
                                cameraManager?.setTorchMode(cameraId!!, true)
                                flashing = true
                            } else {
                                cameraManager?.setTorchMode(cameraId!!, false)
                                flashing = false
                            }
                            sleep(interval.toLong())
                            maxcount--
                        } catch (e: Exception) {
                            e.printStackTrace()
                            break
                        }
                    }

                }
            }
            thread.start()
        }
    }
    private fun updateCompassDial() {
        // Sets the needle to the current reading's angle in degrees each time the compass reports.
        visibleCompass.setRotation(compass.currentReading().degrees())
    }

    /**
     * Mutes five streams: notification, alarm, music, ring and system; unmuteAll reverses the same
     * five.
     */
    private fun muteAll() {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager!!.setStreamMute(AudioManager.STREAM_NOTIFICATION, true)
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, true)
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
        audioManager.setStreamMute(AudioManager.STREAM_RING, true)
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true)
    }

    private fun unmuteAll() {
        val audioManager =  context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager!!.setStreamMute(AudioManager.STREAM_NOTIFICATION, false)
        audioManager.setStreamMute(AudioManager.STREAM_ALARM, false)
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
        audioManager.setStreamMute(AudioManager.STREAM_RING, false)
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false)
    }

}
