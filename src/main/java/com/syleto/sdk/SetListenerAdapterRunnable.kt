/*
 * Runs on the UI thread and passes the app's InterstitialAdListener to one adapter through
 * setInterstitialCallback, which is all run does.
 */
package com.syleto.sdk

import adapters.BaseAdapter

/**
 * Hands the app's interstitial callback to one adapter, on the UI thread.
 */
class SetListenerAdapterRunnable(
    private val interstitialAd: InterstitialAd,
    private val adListener: InterstitialAdListener,
    private val adapter: BaseAdapter
) : Runnable {
    override fun run() {
        adapter.setInterstitialCallback(adListener)
    }
}
