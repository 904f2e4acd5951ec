/*
 * Requests house ads for the loaders. AdData names the unit, and HouseAd sends a JSON body with
 * the unit's id and kind to url on one shared background thread. The answer is then routed to the
 * loader's onLoaded or onFailed. All instances share that executor and the settable url.
 */
package selfads

import android.view.View
import com.syleto.sdk.ads.manager.model.Config
import com.syleto.sdk.ads.manager.network.AdLoader
import org.json.JSONObject
import selfads.units.AdUnit
import java.util.concurrent.Executors

/** What a loader asks for. */
class AdData {
    var unit: AdUnit? = null
}

/**
 * Asks the ad server for one house ad of the loader's unit through network.AdLoader. An answer
 * without an ad, or a failed answer, reaches onFailed with a code.
 */
class HouseAd(private val data: AdData, private val onLoaded: (Config) -> Unit, private val onFailed: (Int) -> Unit) {
    /**
     * A view id unique in the process. InterstitialLoader uses it as the key under which
     * AdActivity finds the ad.
     */
    val viewId = View.generateViewId()

    private val loadListener = object : AdLoader.LoadListener {
        // A Config without a title counts as no fill, code 3; a failed request gives code 0.
        override fun success(result: Config) = if (result.hasAd) onLoaded(result) else onFailed(NO_FILL)
        override fun failure() = onFailed(SERVER_ERROR)
    }

    fun load() {
        val loader = AdLoader(executor, loadListener)
        loader.url = url
        // Without a unit the request is still sent, with an empty id and kind 0. A unit "x" of
        // kind 1 gives the body {"unit":"x","kind":1}.
        loader.body = JSONObject().put("unit", data.unit?.id ?: "").put("kind", data.unit?.kind ?: 0).toString()
        executor.execute(loader)
    }

    companion object {
        const val NO_FILL = 3
        const val SERVER_ERROR = 0
        /** The ad server's request endpoint. */
        var url = "https://server.example/v1/request"
        /**
         * One thread serves every HouseAd, so requests run one after another in the order they
         * were submitted.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }
}
