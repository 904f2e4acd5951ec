/*
 * Bridges ironSource interstitial, rewarded and banner events to the mediation listeners, mapping
 * ready, failed, open, click and close to the same calls the other adapters make. The constructor
 * starts the SDK with Mediation.activity, so that activity must exist when the adapter is built.
 * Loads and shows go through static IronSource calls that carry no per-call object, so their
 * results arrive only through the event objects installed here. The listener setters must run
 * before loading, or the events are dropped.
 */
package adapters

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.ViewGroup
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import com.syleto.sdk.Config
import com.syleto.sdk.InterstitialAdListener
import com.syleto.sdk.Mediation
import com.syleto.sdk.RewardedCallback
import com.syleto.sdk.adapters.AdapterListener

/**
 * Mediation adapter over the ironSource SDK, which is initialized with config.appId. Its
 * interstitial and rewarded listeners are global, so they are set once here.
 */
class IronSourceAdapter(name: String, config: Config) : BaseAdapter(name, config) {
    /**
     * These are the same "gdpr" preferences and keys the AdMob adapter reads.
     */
    private val gdprPrefs: SharedPreferences = Mediation.context.getSharedPreferences("gdpr", Context.MODE_PRIVATE)

    private val interstitialEvents = object : InterstitialListener {
        override fun onInterstitialAdReady() {
            Log.d("IronSource", "Loaded")
            // Ready reports the name and config.weight, as the other adapters do on a load.
            interstitialListener?.onLoaded(name, config.weight)
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            Log.d("IronSource", "Failed ${error.errorMessage}")
            interstitialListener?.onFailed(name, "int")
        }

        override fun onInterstitialAdOpened() {
            interstitialListener?.onOpened(name, "int")
        }

        override fun onInterstitialAdClosed() {
            interstitialListener?.onClosed(name, "int")
            // The close goes to the listener first and then to the callback.
            interstitialCallback?.onClosed(name)
        }

        override fun onInterstitialAdClicked() {
            interstitialListener?.onClicked(name, "int")
        }
    }

    private val rewardedEvents = object : RewardedVideoListener {
        override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
            // Rewarded results arrive only as availability changes: true is reported as a load and
            // false as a failure. Each change is forwarded as it comes, not tied to a loadRewarded
            // call.
            if (available) rewardedListener?.onLoaded(name, config.weight) else rewardedListener?.onFailed(name, "rew")
        }

        override fun onRewardedVideoAdOpened() {
            rewardedListener?.onOpened(name, "rew")
        }

        override fun onRewardedVideoAdRewarded() {
            // The reward reaches the callback before the listener is told.
            rewardedCallback?.onReward(name)
            rewardedListener?.onClicked(name, "rew")
        }

        override fun onRewardedVideoAdClosed() {
            rewardedListener?.onClosed(name, "rew")
            rewardedCallback?.onClosed(name)
        }

        override fun onRewardedVideoAdClicked() {
            rewardedListener?.onClicked(name, "rew")
        }
    }

    private val bannerEvents = object : BannerListener {
        override fun onBannerAdLoaded() {
            bannerListener?.onLoaded(name, config.weight)
        }

        override fun onBannerAdLoadFailed(error: IronSourceError) {
            bannerListener?.onFailed(name, "ban")
        }

        override fun onBannerAdClicked() {
            bannerListener?.onClicked(name, "ban")
        }
    }

    init {
        // The event objects are declared above this block, and Kotlin runs initializers in textual
        // order, so they are already built when handed to the SDK here.
        IronSource.init(Mediation.activity, config.appId)
        IronSource.setInterstitialListener(interstitialEvents)
        IronSource.setRewardedVideoListener(rewardedEvents)
    }

    override fun applyConsent(activity: Activity) {
        // Uses the same rule as the AdMob personalized flag. Consent is false only when an EEA
        // user has answered and declined, for example EEA true, answered true and PERSONALIZED
        // false.
        IronSource.setConsent(!gdprPrefs.getBoolean("EEA", false) || !gdprPrefs.getBoolean("answered", false) || gdprPrefs.getBoolean("PERSONALIZED", false))
    }

    private var bannerView: IronSourceBannerLayout? = null
    private var interstitialListener: AdapterListener? = null
    private var bannerListener: AdapterListener? = null
    private var rewardedListener: AdapterListener? = null
    private var rewardedCallback: RewardedCallback? = null
    private var interstitialCallback: InterstitialAdListener? = null

    override fun loadBanner(activity: Activity) {
        // Each load builds a new banner layout on the given activity and replaces bannerView, so
        // attachBanner always shows the latest one.
        val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        banner.bannerListener = bannerEvents
        IronSource.loadBanner(banner)
        bannerView = banner
    }

    override fun loadInterstitial(activity: Activity) {
        // The result comes back through interstitialEvents, which init set once.
        IronSource.loadInterstitial()
    }

    override fun loadRewarded(activity: Activity) {
        IronSource.loadRewardedVideo()
    }

    override fun showInterstitial(activity: Activity) {
        // When nothing is ready the call does nothing, and no close event follows.
        if (IronSource.isInterstitialReady()) IronSource.showInterstitial()
    }

    override fun showRewarded(activity: Activity) {
        // The same holds for rewarded: with no video available there is no show and no callbacks.
        if (IronSource.isRewardedVideoAvailable()) IronSource.showRewardedVideo()
    }

    override fun attachBanner(group: ViewGroup) {
        // A view can have only one parent, so the banner is detached from any earlier container,
        // and the target is then cleared of any other banner.
        val banner = bannerView ?: return
        if (banner.parent != null) {
            (banner.parent as ViewGroup).removeView(banner)
        }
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
     * The setters store their receivers for the event objects to read when events fire, and a
     * later call replaces the earlier receiver.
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
