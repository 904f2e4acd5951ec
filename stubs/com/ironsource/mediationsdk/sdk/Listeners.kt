// Stand-in for the ironSource SDK's listener interfaces (see ../IronSource.kt).
package com.ironsource.mediationsdk.sdk

import com.ironsource.mediationsdk.IronSourceError

interface InterstitialListener {
    fun onInterstitialAdReady()
    fun onInterstitialAdLoadFailed(error: IronSourceError)
    fun onInterstitialAdOpened()
    fun onInterstitialAdClosed()
    fun onInterstitialAdClicked()
}

interface RewardedVideoListener {
    fun onRewardedVideoAvailabilityChanged(available: Boolean)
    fun onRewardedVideoAdOpened()
    /**
     * ironSource's version of this callback receives a Placement, while this one takes no
     * argument.
     */
    fun onRewardedVideoAdRewarded()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdClicked()
}

interface BannerListener {
    fun onBannerAdLoaded()
    fun onBannerAdLoadFailed(error: IronSourceError)
    fun onBannerAdClicked()
}
