/*
 * Defines the calls every ad network adapter takes from the mediation layer. These cover consent,
 * loading and showing the three ad formats, attaching a banner, lifecycle hooks, and setters for
 * the listeners and callbacks that receive its events.
 */
package adapters

import android.app.Activity
import android.view.ViewGroup
import com.syleto.sdk.Config
import com.syleto.sdk.InterstitialAdListener
import com.syleto.sdk.RewardedCallback
import com.syleto.sdk.adapters.AdapterListener

/**
 * One ad network behind mediation, configured by its name and Config.
 */
abstract class BaseAdapter(val name: String, val config: Config) {
    /**
     * Implementations read the stored consent answers here and apply them to their network.
     */
    abstract fun applyConsent(activity: Activity)
    abstract fun loadBanner(activity: Activity)
    abstract fun loadInterstitial(activity: Activity)
    abstract fun loadRewarded(activity: Activity)
    abstract fun showInterstitial(activity: Activity)
    abstract fun showRewarded(activity: Activity)
    abstract fun attachBanner(group: ViewGroup)
    abstract fun initialize()
    abstract fun resume()
    abstract fun pause()
    abstract fun destroy()
    abstract fun start()
    abstract fun stop()
    abstract fun refresh()
    /**
     * Each setter replaces the receiver of one format's events.
     */
    abstract fun setInterstitialListener(listener: AdapterListener)
    abstract fun setRewardedListener(listener: AdapterListener)
    abstract fun setInterstitialCallback(listener: InterstitialAdListener)
    abstract fun setRewardedCallback(callback: RewardedCallback)
    abstract fun setBannerListener(listener: AdapterListener)
}
