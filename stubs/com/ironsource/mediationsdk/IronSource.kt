// Stand-in for the ironSource mediation SDK, which no registry here serves: only the members that
// adapters.IronSourceAdapter calls. A plain ad network: once initialized with an app key, loads
// report ready and shows report opened and then closed; without a key, loads fail.
package com.ironsource.mediationsdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

class IronSourceError(val errorCode: Int, val errorMessage: String)

class ISBannerSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = ISBannerSize(320, 50)
    }
}

class IronSourceBannerLayout(context: Context, val size: ISBannerSize) : FrameLayout(context) {
    var bannerListener: BannerListener? = null
}

object IronSource {
    private val main = Handler(Looper.getMainLooper())
    private val notInitialized = IronSourceError(508, "Init not called")
    private var appKey = ""
    var consent = false
        private set
    private var interstitialListener: InterstitialListener? = null
    private var rewardedVideoListener: RewardedVideoListener? = null
    private var interstitialReady = false
    private var rewardedVideoAvailable = false

    /**
     * The activity is ignored and the key is only stored, whereas ironSource's init starts its SDK
     * and contacts its servers.
     */
    fun init(activity: Activity, appKey: String) {
        this.appKey = appKey
    }

    fun setConsent(consent: Boolean) {
        this.consent = consent
    }

    fun setInterstitialListener(listener: InterstitialListener) {
        interstitialListener = listener
    }

    fun setRewardedVideoListener(listener: RewardedVideoListener) {
        rewardedVideoListener = listener
    }

    fun loadInterstitial() = main.post {
        interstitialReady = appKey.isNotEmpty()
        if (interstitialReady) interstitialListener?.onInterstitialAdReady()
        else interstitialListener?.onInterstitialAdLoadFailed(notInitialized)
    }

    fun isInterstitialReady() = interstitialReady

    /**
     * Without a ready ad this returns silently, whereas ironSource's showInterstitial reports a
     * show failure to the listener. The same holds for showRewardedVideo below.
     */
    fun showInterstitial() {
        if (!interstitialReady) return
        interstitialReady = false
        main.post {
            interstitialListener?.onInterstitialAdOpened()
            interstitialListener?.onInterstitialAdClosed()
        }
    }

    fun loadRewardedVideo() = main.post {
        rewardedVideoAvailable = appKey.isNotEmpty()
        rewardedVideoListener?.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable)
    }

    fun isRewardedVideoAvailable() = rewardedVideoAvailable

    fun showRewardedVideo() {
        if (!rewardedVideoAvailable) return
        rewardedVideoAvailable = false
        main.post {
            rewardedVideoListener?.onRewardedVideoAdOpened()
            rewardedVideoListener?.onRewardedVideoAdRewarded()
            rewardedVideoListener?.onRewardedVideoAdClosed()
        }
    }

    fun createBanner(activity: Activity, size: ISBannerSize) = IronSourceBannerLayout(activity, size)

    fun loadBanner(banner: IronSourceBannerLayout) = main.post {
        if (appKey.isEmpty()) {
            banner.bannerListener?.onBannerAdLoadFailed(notInitialized)
        } else {
            banner.removeAllViews()
            banner.addView(TextView(banner.context).apply { text = "Ad $appKey" })
            banner.setOnClickListener { banner.bannerListener?.onBannerAdClicked() }
            banner.bannerListener?.onBannerAdLoaded()
        }
    }
}
