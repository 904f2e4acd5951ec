/*
 * Connects an in-house ad loader to the mediation adapter interface for banners and interstitials,
 * and leaves the rewarded methods empty. Each load call builds a new loader and parses the
 * matching config string into its unit. It then attaches an AdListener object and starts a request
 * only when the loader is in state ENTRY. The listener objects turn loader events into
 * AdapterListener calls tagged "int" or "ban". Events reach the mediation layer only if a listener
 * was set before they fire, and showing or attaching needs an earlier load to have stored the
 * loader or view.
 */
package adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.ViewGroup
import com.syleto.sdk.Config
import com.syleto.sdk.InterstitialAdListener
import com.syleto.sdk.Mediation
import com.syleto.sdk.RewardedCallback
import com.syleto.sdk.adapters.AdapterListener
import com.syleto.sdk.ads.manager.AdActivity
import com.syleto.sdk.ads.manager.AdListener
import selfads.BannerLoader
import selfads.InterstitialLoader
import selfads.units.UnitFactory
import selfads.views.BannerView

class SelfAdapter(name: String, config: Config) : BaseAdapter(name, config) {
    /**
     * Opened from the mediation context when the adapter is built; applyConsent reads its EEA and
     * answered flags.
     */
    private val gdprPrefs: SharedPreferences = Mediation.context.getSharedPreferences("gdpr", Context.MODE_PRIVATE)
    private var interstitialLoader: InterstitialLoader?=null
    private var bannerView:BannerView?=null
    /**
     * Forwards interstitial loader events under this adapter's name; a load reports config.weight
     * instead of a format tag.
     */
    private val interstitialEvents = object : AdListener {
        override fun adClicked() {
            Log.d("Self", "Clicked")
            interstitialListener?.onClicked(name, "int")
        }

        // A close goes to both the adapter listener and the separate interstitial callback, and
        // only the callback is told without a format tag.
        override fun adClosed() {
            Log.d("Self", "Dismissed")
            interstitialListener?.onClosed(name, "int")
            interstitialCallback?.onClosed(name)
        }


        override fun adLoaded() {
            Log.d("Self", "Loaded")
            interstitialListener?.onLoaded(name, config.weight)
        }

        override fun adOpened() {
            Log.d("Self", "Shown")
            interstitialListener?.onOpened(name, "int")
        }

        // The error code is dropped, so the listener learns only the adapter name and the "int"
        // tag.
        override fun adFailed(errorCode: Int) {
            Log.d("Self", "Failed")
            interstitialListener?.onFailed(name, "int")

        }

    }

    override fun applyConsent(activity: Activity) {
        if(gdprPrefs.getBoolean("EEA",false)&&gdprPrefs.getBoolean("answered",false)){
            val personalized=gdprPrefs.getBoolean("PERSONALIZED",false)

        }
    }

    /**
     * Banner counterpart of interstitialEvents, tagged "ban"; a banner close is not reported.
     */
    private val bannerEvents = object : AdListener {
        override fun adClicked() {
            Log.d("Self ban", "Clicked")
          bannerListener?.onClicked(name,"ban")
        }

        override fun adClosed() {
        }

        override fun adLoaded() {
            Log.d("Self ban", "Loaded")
            bannerListener?.onLoaded(name,config.weight)
        }

        override fun adOpened() {
            Log.d("Self ban", "Opened")
            bannerListener?.onOpened(name,"ban")
        }

        override fun adFailed(errorCode: Int) {
            Log.d("Self ban", "Failed")
            bannerListener?.onFailed(name,"ban")
        }

    }
    /**
     * Each call replaces the stored banner view, so attachBanner always gets the view from the
     * latest load.
     */
    override fun loadBanner(activity: Activity) {
        bannerView=BannerView(activity)
        val loader= BannerLoader(activity,bannerView!!)
        loader.listener=bannerEvents
        loader.data.unit=UnitFactory().parse(config.banner, 2)
        Log.d("STATE ENT",loader.state.toString())

        // Only ENTRY starts a request. LOADING does nothing, so a request already running is not
        // restarted. LOADED fires adLoaded again, so the mediation layer still hears that the ad
        // is ready.
        when(loader.state){
            BannerLoader.State.ENTRY->{
                loader.apply {
                    Log.d("STATE",loader.state.toString())
                    // The state is set to LOADING before load() runs, so a check made while the
                    // request is running sees LOADING and skips it.
                    state= BannerLoader.State.LOADING
                    adLoader.load()
                }
            }
            BannerLoader.State.LOADING -> {

            }
            BannerLoader.State.LOADED->{
                Log.d("STATE",loader.state.toString())
                loader.listener?.adLoaded()}
        }

    }

    /**
     * Same flow as loadBanner, with the loader kept in a field because showInterstitial needs it
     * later.
     */
    override fun loadInterstitial(activity: Activity) {
      interstitialLoader=InterstitialLoader(activity)
        interstitialLoader!!.data.unit=UnitFactory().parse(config.interstitial, 1)
        interstitialLoader?.listener=interstitialEvents
        Log.d("STATE ENT",interstitialLoader?.state.toString())


        when(interstitialLoader?.state){
            InterstitialLoader.State.ENTRY->{
                interstitialLoader.apply {
                    Log.d("STATE",interstitialLoader?.state.toString())
                    this?.state= InterstitialLoader.State.LOADING
                    this?.adLoader?.load()
                }
            }
            InterstitialLoader.State.LOADING -> {

            }
            InterstitialLoader.State.LOADED->{
                Log.d("STATE",interstitialLoader?.state.toString())
                interstitialLoader?.listener?.adLoaded()}
            // The state is read through a nullable chain, so the when must also cover null; that
            // branch does nothing.
            null -> {}
        }
    }

    override fun loadRewarded(activity: Activity) {

    }

    /**
     * An AdActivity is launched only when the stored loader has reached LOADED; with no loader the
     * apply block never runs.
     */
    override fun showInterstitial(activity: Activity) {
        if(interstitialLoader?.state== InterstitialLoader.State.LOADED||interstitialLoader==null){
            interstitialLoader?.apply {
                Log.d("STATE Show",state.toString())
                // the ad is shown from the activity the loader was created with
                val intent = Intent(this.activity.applicationContext, AdActivity::class.java)
                    .putExtra(
                        "sdk.view_id",
                        adLoader.viewId
                    )
                intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                this.activity.startActivity(intent)
            }
        }
    }

    override fun showRewarded(activity: Activity) {}
    /**
     * An Android view can have only one parent, so the banner is removed from its old container
     * before it is added. The target group is also cleared, which leaves the banner as its only
     * child.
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
     * The lifecycle hooks do nothing for this network.
     */
    override fun initialize() {}
    override fun resume() {}
    override fun pause() {}
    override fun destroy() {}
    override fun start() {}
    override fun stop() {}
    override fun refresh() {}
    /**
     * These fields are declared after the listener objects that read them. Those reads happen only
     * when events fire, after construction is complete.
     */
    private var interstitialCallback: InterstitialAdListener? = null
    private var interstitialListener: AdapterListener? = null
    override fun setInterstitialListener(listener: AdapterListener) {
        interstitialListener = listener
    }

    override fun setRewardedListener(listener: AdapterListener) {}

    override fun setInterstitialCallback(listener: InterstitialAdListener) {
        interstitialCallback = listener
    }

    override fun setRewardedCallback(callback: RewardedCallback) {}

    override fun setBannerListener(listener: AdapterListener) {
        bannerListener = listener
    }
    private var bannerListener: AdapterListener? = null
}
