/*
 * Wraps a HouseAd for banners. Its result callbacks are this class's loaded and failed, which put
 * the ad into the BannerView and set state before passing the event to the listener.
 */
package selfads

import android.app.Activity
import com.syleto.sdk.ads.manager.AdListener
import com.syleto.sdk.ads.manager.model.Config
import selfads.views.BannerView

/**
 * Loads one house banner into its BannerView. A failure sets ENTRY again, so a later load retries.
 */
class BannerLoader(val activity: Activity, val bannerView: BannerView) {
    enum class State { ENTRY, LOADING, LOADED }

    var state = State.ENTRY
    var listener: AdListener? = null
    val data = AdData()
    val adLoader = HouseAd(data, ::loaded, ::failed)

    private fun loaded(config: Config) {
        // The view is filled before adLoaded, so the listener already finds the banner in place.
        bannerView.show(config, listener)
        state = State.LOADED
        listener?.adLoaded()
    }

    private fun failed(code: Int) {
        state = State.ENTRY
        listener?.adFailed(code)
    }
}
