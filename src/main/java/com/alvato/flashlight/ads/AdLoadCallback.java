/*
 * Receives the result of an interstitial ad load and stores it in InterstitialAdManager's shared
 * static slot: the ad on success, null on failure.
 */
package com.alvato.flashlight.ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class AdLoadCallback extends InterstitialAdLoadCallback {
    /**
     * Package-private, so only code in this package, such as InterstitialAdManager.loadAd, creates
     * it.
     */
    AdLoadCallback() {
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        InterstitialAdManager.Companion.setLoadedAd(interstitialAd);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        InterstitialAdManager.Companion.setLoadedAd(null);
    }
}
