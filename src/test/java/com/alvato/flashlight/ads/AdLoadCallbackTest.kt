/*
 * Checks that a load failure clears the cached interstitial. The stub's load first succeeds on the
 * main looper, so loadedAd is set. Then a failure goes straight to AdLoadCallback, and loadedAd
 * must become null.
 */
package com.alvato.flashlight.ads

import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdLoadCallbackTest {
    @Test
    fun failedLoadLeavesNoAd() {
        InterstitialAdManager().loadAd(RuntimeEnvironment.getApplication())
        ShadowLooper.idleMainLooper()
        assertNotNull(InterstitialAdManager.loadedAd)
        AdLoadCallback().onAdFailedToLoad(LoadAdError("No fill"))
        assertNull(InterstitialAdManager.loadedAd)
    }
}
