/*
 * Bridges Google Mobile Ads events to the mediation layer's listeners and callbacks for banners,
 * interstitials and rewarded ads. Each event object forwards through a nullable field at the
 * moment the event fires and drops the event while that field is still null, so the setters must
 * run before a load. applyConsent fixes the personalized flag that request() reads, so it only
 * affects loads made after it. A successful load reports the name and config.weight; failures,
 * opens, clicks and closes carry a format tag instead.
 */
package adapters

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.syleto.sdk.Config
import com.syleto.sdk.InterstitialAdListener
import com.syleto.sdk.Mediation
import com.syleto.sdk.RewardedCallback
import com.syleto.sdk.adapters.AdapterListener

/**
 * Mediation adapter over Google Mobile Ads. Unit ids come from config, and every load builds a new
 * ad object that replaces the previous one.
 */
class AdMobAdapter(name: String, config: Config) : BaseAdapter(name, config) {
    /**
     * Consent answers come from the "gdpr" preferences, the same file and keys the ironSource
     * adapter reads, opened through the process-wide Mediation.context.
     */
    private val gdprPrefs: SharedPreferences = Mediation.context.getSharedPreferences("gdpr", Context.MODE_PRIVATE)
    /**
     * Requests stay personalized until applyConsent has run.
     */
    private var personalized = true

    init {
        // Runs at construction, so the SDK is initialized before any load method can be called on
        // this adapter.
        MobileAds.initialize(Mediation.context)
    }

    private val interstitialEvents = object : AdListener() {
        override fun onAdLoaded() {
            Log.d("AdMob", "Loaded")
            // A successful load passes config.weight along with the name, as the other adapters
            // do.
            interstitialListener?.onLoaded(name, config.weight)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            Log.d("AdMob", "Failed $errorCode")
            interstitialListener?.onFailed(name, "int")
        }

        override fun onAdOpened() {
            interstitialListener?.onOpened(name, "int")
        }

        override fun onAdLeftApplication() {
            interstitialListener?.onClicked(name, "int")
        }

        // The close goes first to the mediation listener and then to the interstitial callback.
        override fun onAdClosed() {
            interstitialListener?.onClosed(name, "int")
            interstitialCallback?.onClosed(name)
        }
    }

    private val bannerEvents = object : AdListener() {
        override fun onAdLoaded() {
            bannerListener?.onLoaded(name, config.weight)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            bannerListener?.onFailed(name, "ban")
        }

        override fun onAdOpened() {
            bannerListener?.onOpened(name, "ban")
        }

        override fun onAdLeftApplication() {
            bannerListener?.onClicked(name, "ban")
        }
    }

    private val rewardedEvents = object : RewardedAdCallback() {
        override fun onRewardedAdOpened() {
            rewardedListener?.onOpened(name, "rew")
        }

        override fun onRewardedAdClosed() {
            rewardedListener?.onClosed(name, "rew")
            rewardedCallback?.onClosed(name)
        }

        // The reward reaches the rewarded callback before the listener is told, here through
        // onClicked.
        override fun onUserEarnedReward(reward: RewardItem) {
            rewardedCallback?.onReward(name)
            rewardedListener?.onClicked(name, "rew")
        }
    }

    /**
     * Non-personalized ads are asked for when an EEA user has answered and declined them.
     */
    override fun applyConsent(activity: Activity) {
        // Example: EEA true, answered true and PERSONALIZED false give false, so requests carry
        // the non-personalized flag. EEA false or answered false alone gives true, whatever
        // PERSONALIZED holds.
        personalized = !gdprPrefs.getBoolean("EEA", false) || !gdprPrefs.getBoolean("answered", false) || gdprPrefs.getBoolean("PERSONALIZED", false)
    }

    private fun request(): AdRequest {
        val builder = AdRequest.Builder()
        if (!personalized) {
            // The "npa" extra set to "1" for the AdMob network is how Google Mobile Ads asks for
            // non-personalized ads. Personalized requests send no extras.
            builder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })
        }
        return builder.build()
    }

    private var interstitialAd: InterstitialAd? = null
    private var bannerView: AdView? = null
    private var rewardedAd: RewardedAd? = null
    private var interstitialListener: AdapterListener? = null
    private var bannerListener: AdapterListener? = null
    private var rewardedListener: AdapterListener? = null
    private var rewardedCallback: RewardedCallback? = null
    private var interstitialCallback: InterstitialAdListener? = null

    override fun loadBanner(activity: Activity) {
        // The banner is built on the application context, and each call replaces the field, so
        // attachBanner always shows the latest view, whether it has loaded or not.
        bannerView = AdView(activity.applicationContext).apply {
            adSize = AdSize.BANNER
            adUnitId = config.banner
            adListener = bannerEvents
            loadAd(request())
        }
    }

    override fun loadInterstitial(activity: Activity) {
        interstitialAd = InterstitialAd(activity.applicationContext).apply {
            adUnitId = config.interstitial
            adListener = interstitialEvents
            loadAd(request())
        }
    }

    override fun loadRewarded(activity: Activity) {
        // The field is replaced only after loadAd has started. Until the new ad loads,
        // showRewarded sees isLoaded as false even if an earlier ad had loaded.
        val ad = RewardedAd(activity.applicationContext, config.rewarded)
        ad.loadAd(request(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                rewardedListener?.onLoaded(name, config.weight)
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                rewardedListener?.onFailed(name, "rew")
            }
        })
        rewardedAd = ad
    }

    override fun showInterstitial(activity: Activity) {
        // With no loaded ad this does nothing, and no close event or callback follows.
        if (interstitialAd?.isLoaded == true) interstitialAd?.show()
    }

    override fun showRewarded(activity: Activity) {
        // rewardedEvents is handed over at show time, so opens, rewards and closes flow through it
        // for each show made here.
        if (rewardedAd?.isLoaded == true) rewardedAd?.show(activity, rewardedEvents)
    }

    override fun attachBanner(group: ViewGroup) {
        // Without a loaded banner view there is nothing to attach.
        val banner = bannerView ?: return
        // A view can have only one parent, so the banner is detached from any earlier container
        // before it is added.
        if (banner.parent != null) {
            (banner.parent as ViewGroup).removeView(banner)
        }
        // Clears whatever the container held before, such as another network's banner.
        group.removeAllViews()
        group.addView(banner)
    }

    /**
     * These lifecycle hooks do nothing for this network.
     */
    override fun initialize() {}
    override fun resume() {}
    override fun pause() {}
    override fun destroy() {}
    override fun start() {}
    override fun stop() {}
    override fun refresh() {}
    /**
     * Each setter stores its receiver, and a later call replaces the earlier one.
     */
    override fun setInterstitialListener(listener: AdapterListener) {
        interstitialListener = listener
    }

    override fun setRewardedListener(listener: AdapterListener) {
        rewardedListener = listener
    }

    override fun setInterstitialCallback(listener: InterstitialAdListener) {
        interstitialCallback = listener
    }

    override fun setRewardedCallback(callback: RewardedCallback) {
        rewardedCallback = callback
    }

    override fun setBannerListener(listener: AdapterListener) {
        bannerListener = listener
    }
}
