/*
 * Wraps a HouseAd for interstitials. On success it builds the ad's view with BannerView.adView and
 * stores it, with the listener, in AdActivity.ads under adLoader.viewId, where AdActivity looks it
 * up. A failure returns the state to ENTRY.
 */
package selfads

import android.app.Activity
import com.syleto.sdk.ads.manager.AdActivity
import com.syleto.sdk.ads.manager.AdListener
import com.syleto.sdk.ads.manager.model.Config
import selfads.views.BannerView

/**
 * Loads one house interstitial and registers its view for AdActivity under adLoader.viewId. A
 * failure sets ENTRY again, so a later load retries.
 */
class InterstitialLoader(val activity: Activity) {
    enum class State { ENTRY, LOADING, LOADED }

    var state = State.ENTRY
    var listener: AdListener? = null
    val data = AdData()
    val adLoader = HouseAd(data, ::loaded, ::failed)

    private fun loaded(config: Config) {
        // The same listener goes to the view, which reports clicks, and to AdActivity, which
        // reports opening and closing.
        AdActivity.ads[adLoader.viewId] = AdActivity.Ad(BannerView.adView(activity, config, listener), listener)
        state = State.LOADED
        listener?.adLoaded()
    }

    private fun failed(code: Int) {
        state = State.ENTRY
        listener?.adFailed(code)
    }
}
