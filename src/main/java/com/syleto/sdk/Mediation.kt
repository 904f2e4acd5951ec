/*
 * Keeps a process-wide set of ad-network adapters and passes the host activity's lifecycle events
 * on to them. initialize must run first: it builds the allow list, stores the activity and its
 * application context, gets the advertising ID and starts Processing. setDefaultsNetwork and
 * setNetwork accept a network name only if it is in adaptersAllow and its SDK class loads, and
 * they fill adaptersDefaults or Adapters. The adapters getter picks which map is live, and each
 * lifecycle method calls one method on every adapter in that map.
 */
package com.syleto.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import com.syleto.sdk.api.Processing
import com.syleto.sdk.utils.AdvertisingID
import adapters.AdMobAdapter
import adapters.BaseAdapter
import adapters.IronSourceAdapter
import adapters.SelfAdapter
import adapters.YandexAdapter

/**
 * Mediation is a singleton for the whole process, so the stored Activity stays referenced until
 * initialize or setActivity replaces it.
 */
@SuppressLint("StaticFieldLeak")
object Mediation {

    /**
     * Both are lateinit, so reading activity or context before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var mContext: Context

    /**
     * The allow list is built first so that later setNetwork calls can check names against it.
     * mContext comes from the activity's application context, so mActivity must be assigned before
     * it.
     */
    fun initialize(activity: Activity){
        makeAllowList()
        mActivity = activity
        mContext = mActivity.applicationContext
        AdvertisingID.retrieveAndSetAAID(mContext)
        Processing.process();
    }

    /**
     * Replaces only the activity. mContext keeps the application context from initialize, and
     * setNetwork passes this activity to applyConsent.
     */
    fun setActivity(activity: Activity){ mActivity = activity }

    /**
     * Registers a fallback adapter in adaptersDefaults and does not apply consent. The config is
     * built even for names that then fail the allow-list check. A name in adaptersAllow that
     * matches none of the four cases is only logged, and registering a name again replaces the
     * earlier adapter.
     */
    fun setDefaultsNetwork(network: String, weight: Int, appId: String, intId: String, banId: String, rewId: String){
        val config = ConfigCreator().GetConfig(network, weight, appId, intId, banId, rewId)
        if (adaptersAllow.containsKey(network)) {
            Log.d("MobileAdsSDK", "Adding Network: $network")
            try {
                // Class.forName fails when the network's SDK is not on the classpath
                when (network) {
                    "sparrow" -> {
                        Class.forName("selfads.InterstitialLoader")
                        adaptersDefaults[network] = SelfAdapter(network, config)
                    }
                    "admob" -> {
                        Class.forName("com.google.android.gms.ads.AdListener")
                        adaptersDefaults[network] = AdMobAdapter(network, config)
                    }
                    "yandex" -> {
                        Class.forName("com.yandex.mobile.ads.InterstitialEventListener")
                        adaptersDefaults[network] = YandexAdapter(network, config)
                    }
                    "ironsource" -> {
                        Class.forName("com.ironsource.mediationsdk.sdk.InterstitialListener")
                        adaptersDefaults[network] = IronSourceAdapter(network, config)
                    }
                    else -> Log.d("MobileAdsSDK", "Can't set Network, network name invalid!")
                }
            }catch (e: ClassNotFoundException) { System.out.println(e.message) }
        }
    }

    /**
     * Runs the same checks as setDefaultsNetwork but writes to Adapters and then applies consent
     * with mActivity, so initialize or setActivity must have run. The early returns for an unknown
     * name or a missing SDK class skip applyConsent, because no adapter was stored.
     */
    fun setNetwork(network: String, weight: Int, appId: String, intId: String, banId: String, rewId: String){
        val config = ConfigCreator().GetConfig(network, weight, appId, intId, banId, rewId)
        if (adaptersAllow.containsKey(network)) {
            Log.d("MobileAdsSDK", "Adding Network: $network")
            try {
                when (network) {
                    "sparrow" -> {
                        Class.forName("selfads.InterstitialLoader")
                        Adapters[network] = SelfAdapter(network, config)
                    }
                    "admob" -> {
                        Class.forName("com.google.android.gms.ads.AdListener")
                        Adapters[network] = AdMobAdapter(network, config)
                    }
                    "yandex" -> {
                        Class.forName("com.yandex.mobile.ads.InterstitialEventListener")
                        Adapters[network] = YandexAdapter(network, config)
                    }
                    "ironsource" -> {
                        Class.forName("com.ironsource.mediationsdk.sdk.InterstitialListener")
                        Adapters[network] = IronSourceAdapter(network, config)
                    }
                    else -> {
                        Log.d("MobileAdsSDK", "Can't set Network, network name invalid!")
                        return
                    }
                }
            }catch (e: ClassNotFoundException) {
                System.out.println(e.message)
                return
            }
            // The lookup goes through the adapters getter. Adapters now holds this network, so the
            // getter returns Adapters and finds the adapter just stored.
            adapters[network]?.applyConsent(mActivity)
        }
    }

    val activity: Activity get() = mActivity

    /**
     * Chooses the live map: Adapters is used as soon as it holds any entry, and otherwise
     * adaptersDefaults is used if it is non-empty. Example: defaults hold admob and Adapters is
     * empty, so admob is returned; after setNetwork adds yandex, only yandex is returned and admob
     * is no longer reached. Each read also prints both maps.
     */
    val adapters: HashMap<String, BaseAdapter> get() {
        System.out.println("A1 $Adapters")
        System.out.println("A2 $adaptersDefaults")
        return if(Adapters.isEmpty() && adaptersDefaults.isNotEmpty()) adaptersDefaults else Adapters
    }

    val context: Context get() = mContext

    /**
     * Each lifecycle method below reads adapters and calls one adapter method per entry; on a back
     * press, initialize runs again on every adapter.
     */
    fun onBackPressed() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.initialize()
        else
            for (adapter in adaptersDefaults.values) adapter.initialize()
    }

    /**
     * Destroy is forwarded to each adapter, but the entries stay in their maps afterwards.
     */
    fun onDestroy() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.destroy()
        else
            for (adapter in adaptersDefaults.values) adapter.destroy()
    }

    fun onPause() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.pause()
        else
            for (adapter in adaptersDefaults.values) adapter.pause()
    }

    /**
     * Restart calls refresh on each adapter, not start.
     */
    fun onRestart() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.refresh()
        else
            for (adapter in adaptersDefaults.values) adapter.refresh()
    }

    fun onResume() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.resume()
        else
            for (adapter in adaptersDefaults.values) adapter.resume()
    }

    fun onStart() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.start()
        else
            for (adapter in adaptersDefaults.values) adapter.start()
    }

    fun onStop() {
        if (adapters.isNotEmpty())
            for (adapter in adapters.values) adapter.stop()
        else
            for (adapter in adaptersDefaults.values) adapter.stop()
    }

}
