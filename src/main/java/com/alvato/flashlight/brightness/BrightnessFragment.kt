package com.alvato.flashlight.brightness

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.alvato.flashlight.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

/**
 * Leaves the activity window without FLAG_LAYOUT_NO_LIMITS once its view exists, and sets
 * the window brightness from the slider.
 */
class BrightnessFragment : Fragment() {

    private fun onBackHomeClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun initBrightnessSlider() {
        val brightnessSliderBar =
            requireView().findViewById<IndicatorSeekBar>(R.id.seekbarBrightness)

        brightnessSliderBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            // Holds the last value seen while dragging so onStopTrackingTouch can apply it, rather
            // than updating the window on every step.
            var brightness = 0.0

            override fun onSeeking(seekParams: SeekParams) {
                // Scales the seek value down by ten, e.g. 5 becomes 0.5, because screenBrightness
                // works on a 0 to 1 scale.
                brightness = seekParams.progress / 10.0
            }

            // Applies the chosen brightness to the activity window
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                // Editing the attributes alone does nothing; they must be assigned back to the
                // window for the change to take effect.
                val layoutParams = requireActivity().window.attributes
                layoutParams.screenBrightness = brightness.toFloat()
                requireActivity().window.attributes = layoutParams
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                //do nothing
            }

        })
    }

    fun setupListeners() {
        initBrightnessSlider()
        val ivBackHome = requireView().findViewById<ImageView>(R.id.ivBackHome)

        ivBackHome.setOnClickListener {
            onBackHomeClicked(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_brightness, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        // Clears FLAG_LAYOUT_NO_LIMITS so this screen lays out within the system bars instead of
        // under them.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
