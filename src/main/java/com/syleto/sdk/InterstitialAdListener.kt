/*
 * Declares the one close callback, which receives the placement of the closed interstitial.
 */
package com.syleto.sdk

/**
 * The app's callback for interstitials; an adapter calls it when its ad is closed.
 */
interface InterstitialAdListener {
    fun onClosed(placement: String)
}
