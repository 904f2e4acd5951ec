/*
 * Wraps the Yandex Mobile Ads banner, interstitial and rewarded formats behind the mediation
 * adapter interface. Each load call creates a new SDK object with the application context and sets
 * the block id from config. It then registers one of three listener objects and starts a request,
 * replacing any earlier object of that format. The listener objects forward SDK events to that
 * format's AdapterListener, tagged "int", "ban" or "rew", and pass config.weight on load.
 * Interstitial and rewarded closes also reach a separate callback, and applyConsent pushes the
 * stored gdpr answers to the SDK.
 */
package adapters

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.ViewGroup
import com.syleto.sdk.Config
import com.syleto.sdk.InterstitialAdListener
import com.syleto.sdk.Mediation
import com.syleto.sdk.RewardedCallback
import com.syleto.sdk.adapters.AdapterListener
import com.yandex.mobile.ads.AdEventListener
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.AdSize
import com.yandex.mobile.ads.AdView
import com.yandex.mobile.ads.InterstitialAd
import com.yandex.mobile.ads.InterstitialEventListener
import com.yandex.mobile.ads.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexAdapter (name: String, config: Config) : BaseAdapter(name, config){
    private val gdprPrefs: SharedPreferences = Mediation.context.getSharedPreferences("gdpr", Context.MODE_PRIVATE)
    /**
     * onAdLeftApplication is the event that is reported as a click, and the error passed to a
     * failed load is not forwarded.
     */
    private val interstitialEvents: InterstitialEventListener = object : InterstitialEventListener.SimpleInterstitialEventListener() {
        override fun onAdLeftApplication() {
            Log.d("Yandex", "Clicked")
            interstitialListener?.onClicked(name, "int")
        }

        override fun onInterstitialDismissed() {
            Log.d("Yandex", "Dismissed")
            interstitialListener?.onClosed(name, "int")
            interstitialCallback?.onClosed(name)
        }

        override fun onInterstitialFailedToLoad(error: AdRequestError?) {
            Log.d("Yandex", "Failed")
            interstitialListener?.onFailed(name, "int")
        }

        override fun onInterstitialLoaded() {
            Log.d("Yandex", "Loaded")
            interstitialListener?.onLoaded(name, config.weight)
        }

        override fun onInterstitialShown() {
            Log.d("Yandex", "Shown")
            interstitialListener?.onOpened(name, "int")
        }
    }

    /**
     * For example, EEA true, answered true and PERSONALIZED false make all three terms false, so
     * consent is false. A user outside the EEA, or one who has not answered, gets true.
     */
    override fun applyConsent(activity: Activity) {
        // consent is given unless an EEA user has answered and declined personalized ads
        MobileAds.setUserConsent(!gdprPrefs.getBoolean("EEA", false) || !gdprPrefs.getBoolean("answered", false) || gdprPrefs.getBoolean("PERSONALIZED", false))
        // SDK logging is switched off every time consent is applied.
        MobileAds.enableLogging(false)
    }

    /**
     * Banner events are forwarded under "ban"; a close is ignored and the request error is
     * dropped.
     */
    private val bannerEvents: AdEventListener = object : AdEventListener.SimpleAdEventListener() {
        override fun onAdClosed() {}
        override fun onAdFailedToLoad(error: AdRequestError) {
            bannerListener?.onFailed(name, "ban")
        }

        override fun onAdLeftApplication() {
            bannerListener?.onClicked(name, "ban")
        }

        override fun onAdLoaded() {
            bannerListener?.onLoaded(name, config.weight)
        }

        override fun onAdOpened() {
            bannerListener?.onOpened(name, "ban")
        }
    }

    /**
     * A granted reward reaches the rewarded callback and is also reported to the listener as a
     * click; the Reward contents are not passed on.
     */
    private val rewardedEvents: RewardedAdEventListener = object : RewardedAdEventListener.SimpleRewardedAdEventListener() {
        override fun onAdDismissed() {
            rewardedListener?.onClosed(name, "rew")
            rewardedCallback?.onClosed(name)
        }

        override fun onAdFailedToLoad(error: AdRequestError?) {
            rewardedListener?.onFailed(name, "rew")
        }

        override fun onAdLoaded() {
            rewardedListener?.onLoaded(name, config.weight)
        }

        override fun onAdShown() {
            rewardedListener?.onOpened(name, "rew")
        }

        override fun onRewarded(reward: Reward) {
            rewardedCallback?.onReward(name)
            rewardedListener?.onClicked(name, "rew")
        }
    }

    /**
     * Each field holds the object from the latest load call, and a later load of the same format
     * replaces it.
     */
    private var interstitialAd: InterstitialAd? = null
    private var bannerView: AdView? = null
    private var rewardedAd: RewardedAd? = null
    private var interstitialListener: AdapterListener? = null
    private var bannerListener: AdapterListener? = null
    private var rewardedListener: AdapterListener? = null
    private var rewardedCallback: RewardedCallback? = null
    private var interstitialCallback: InterstitialAdListener? = null
    /**
     * The banner size is fixed at 320x50 whatever the container's size.
     */
    override fun loadBanner(activity: Activity) {
        bannerView = AdView(activity.applicationContext)
        bannerView!!.setAdSize(AdSize.BANNER_320x50)
        bannerView?.setBlockId(config.banner)
        bannerView?.setAdEventListener(bannerEvents)
        bannerView?.loadAd(AdRequest.Builder().build())
    }

    override fun loadInterstitial(activity: Activity) {
        interstitialAd = InterstitialAd(activity.applicationContext)
        interstitialAd!!.setBlockId(config.interstitial)
        interstitialAd?.setInterstitialEventListener(interstitialEvents)
        interstitialAd?.loadAd(AdRequest.builder().build())
    }

    /**
     * The ad is stored only after its request has started, so showRewarded cannot pick up an ad
     * that has no block id or listener yet.
     */
    override fun loadRewarded(activity: Activity) {
        val ad = RewardedAd(activity.applicationContext)
        ad.setBlockId(config.rewarded)
        ad.setRewardedAdEventListener(rewardedEvents)
        ad.loadAd(AdRequest.Builder().build())
        rewardedAd = ad
    }

    /**
     * show() is called only when the stored ad reports isLoaded. With no ad, the null-checked call
     * does nothing.
     */
    override fun showInterstitial(activity: Activity) {
        if (interstitialAd == null || interstitialAd!!.isLoaded) {
            interstitialAd?.show()
        }
    }

    override fun showRewarded(activity: Activity) {
        if (rewardedAd == null || rewardedAd!!.isLoaded) {
            rewardedAd?.show()
        }
    }

    /**
     * Same detach, clear and add sequence as the in-house adapter, so the banner can move between
     * containers without a second parent.
     */
    override fun attachBanner(group: ViewGroup) {
        val banner = bannerView ?: return
        if (banner.parent != null) {
            (banner.parent as ViewGroup).removeView(banner)
        }
        group.removeAllViews()
        group.addView(banner)
    }

    /**
     * The lifecycle hooks do nothing here.
     */
    override fun initialize() {}
    override fun resume() {}
    override fun pause() {}
    override fun destroy() {}
    override fun start() {}
    override fun stop() {}
    override fun refresh() {}
    /**
     * These setters only store their argument. Events arriving before a setter is called are lost,
     * because every forward is a null-checked call.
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
