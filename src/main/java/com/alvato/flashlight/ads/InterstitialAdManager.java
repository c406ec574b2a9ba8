/*
 * Starts interstitial ad loads and keeps the latest result in one static field shared by every
 * instance. The Companion singleton reads and writes that same field, and AdLoadCallback fills it
 * when a load finishes.
 */
package com.alvato.flashlight.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.alvato.flashlight.R;

public final class InterstitialAdManager {
    public InterstitialAdManager() {
    }

    /**
     * Clears any earlier ad first, so getLoadedAd() returns null until the asynchronous load
     * reports back. The ad unit id comes from a string resource.
     */
    public final void loadAd(@NonNull Context context) {
        loadedAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getResources().getString(R.string.ad_full_id), adRequest, new AdLoadCallback());
    }

    public static final class Companion {
        private Companion() {
        }

        @Nullable
        public final InterstitialAd getLoadedAd() {
            return loadedAd;
        }

        public final void setLoadedAd(@Nullable InterstitialAd ad) {
            loadedAd = ad;
        }
    }

    @NonNull
    public static final Companion Companion = new Companion();
    @Nullable
    public static InterstitialAd loadedAd;
}
