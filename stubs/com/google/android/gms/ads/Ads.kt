// Stand-in for the Google Mobile Ads SDK, which the registries here do not serve: the ad request,
// its errors and the full-screen callback, under the names the app calls. No ad service is reached.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

/**
 * This holds only a message, while the SDK's errors also carry a code.
 */
open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
