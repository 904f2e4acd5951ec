/*
 * Runs on the UI thread and gives one adapter the interstitial's mediation listener first, and
 * only then starts that adapter's load with Mediation.activity.
 */
package com.syleto.sdk

import adapters.BaseAdapter

/**
 * Hands the InterstitialAd's mediation listener to one adapter and loads its interstitial, on the
 * UI thread.
 */
class CacheAdRunnable(private val interstitialAd: InterstitialAd, private val adapter: BaseAdapter) : Runnable {
    override fun run() {
        adapter.setInterstitialListener(interstitialAd.listener)
        adapter.loadInterstitial(Mediation.activity)
    }
}
