/*
 * Sets the main layout, puts HomeFragment in the container on a fresh start, and starts an
 * interstitial ad load on every create.
 */
package com.alvato.flashlight.ui.activity

import android.os.Bundle
import com.alvato.flashlight.R
import com.alvato.flashlight.ads.InterstitialAdManager
import com.alvato.flashlight.brightness.HomeFragment

/**
 * The launcher: shows the home screen and loads the first interstitial ad.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            showFragment(R.id.container, HomeFragment(), false)
        }
        InterstitialAdManager().loadAd(this)
    }
}
