package com.syleto.sdk

import android.util.Log
import android.view.ViewGroup
import com.syleto.sdk.adapters.AdapterListener
import com.syleto.sdk.api.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerAd {

    enum class State{IDLE, CACHING, READY}

    /**
     * Counts answers, loaded or failed, from adapters; once every adapter asked has answered, the
     * best loaded network is shown.
     */
    inner class Listener : AdapterListener {
        var counter = 0
        val mapNetworks = linkedMapOf<String, Int>()
        val mapRequest = hashMapOf<String, Int>()
        /**
         * Returns a network with the highest reported weight, chosen at random among ties; returns
         * an empty string when none has loaded.
         */
        fun get(): String {
            val map = mapNetworks.toList().sortedByDescending { it.second }.toMap()
            if(mapNetworks.size == 0) return ""
            val maxKey = map.entries.first()
            val mapWithMaxValue = map.filter { it.value == maxKey.value }
            return mapWithMaxValue.toList()[(0..(mapWithMaxValue.size - 1)).random()].first
        }

        override fun onLoaded(name: String, weight : Int) {
            Log.d(TAG, "Loaded $name")
            counter++
            mapNetworks[name] = weight
            state = State.READY
            // Showing waits until all adapters asked have answered, so the highest weight among
            // them wins.
            if(counter >=  requested) {
                openAd(bannerView)
            }
        }

        override fun onFailed(name: String, type: String) {
            Log.d(TAG, "failed $name")
            counter++
            if(counter >=  requested && state == State.READY) { // for show best from all
                openAd(bannerView)
            }
            // Nothing loaded this round, so the state goes back to IDLE and a later load starts a
            // new request.
            if(counter >=  requested && state != State.READY) {
                state = State.IDLE
            }
        }

        override fun onOpened(name: String, type: String) {
            Log.d(TAG, "Opened $name")
        }

        override fun onClicked(name: String, type: String) {
            // A click is reported together with its show. The counts are set on the caller's thread
            // and a copy is sent, so a close or a new load that clears the map does not reach it.
            mapRequest["show"] = 1
            mapRequest["click"] = 1
            val requestData = HashMap(mapRequest)
            GlobalScope.launch(Dispatchers.Default) {
                Log.d(TAG, "Clicked $name")
                withContext(Dispatchers.IO) {
                    Request.statSend(name, type, requestData)
                }
            }
        }

        override fun onClosed(name: String, type: String) {
            Log.d(TAG, "Closed $name")
            // After closing, get() returns an empty name, so openAd does nothing until the next
            // load, which starts a new request.
            mapNetworks.clear()
            mapRequest.clear()
            state = State.IDLE
        }

        fun clear() {
            Log.d(TAG, "Clear")
            counter = 0
            mapNetworks.clear()
            mapRequest.clear()
        }
    }

    lateinit var bannerView: ViewGroup
    val adapters = Mediation.adapters
    var state = State.IDLE
    val listener = Listener()
    var requestPool: Job? = null
    // The adapters asked in the current round: only those allowed to show banners answer.
    var requested = 0

    companion object {
        const val TAG = "Banner"
    }

    fun load(banner: ViewGroup) {
        // Stored even when no new request starts, so a pending round shows into the latest view.
        bannerView = banner
        when(state) {
            State.IDLE -> cacheAd(banner)
            State.CACHING -> return
            State.READY -> return
        }
    }

    fun show(banner: ViewGroup) {
        when(state) {
            State.IDLE -> return
            State.CACHING -> return
            State.READY -> openAd(banner)
        }
    }

    // All networks listener send state and if one of them - READY then ad calling openAd()
    private fun cacheAd(banner: ViewGroup) {
        state = State.CACHING
        // Drops answers from the previous round so the counter starts at zero.
        listener.clear()
        requested = adapters.values.count { adaptersAllow[it.name]?.get("banner") as Boolean }
        if(requested == 0) {
            state = State.IDLE
            return
        }
        requestPool = GlobalScope.launch {
            for (adapter in adapters.values) { // all networks
                Log.d("Banners", "try ${adapter.name} " + adaptersAllow[adapter.name]?.get("banner"))
                // Only networks whose allow entry for "banner" is true are requested.
                if (adaptersAllow[adapter.name]?.get("banner") as Boolean) {
                    launch { // async ad request
                        Log.d("Async", "Ad request " + adapter.name)
                        // Adapters are handed the view on the UI thread.
                        Mediation.activity.runOnUiThread {
                            adapter.setBannerListener(listener); adapter.loadBanner(Mediation.activity)
                        }
                    }
                }
            }
        }
    }

    private fun openAd(ad: ViewGroup) {
        val network = listener.get()
        // An empty name means no network has loaded.
        if(network != "") {
            val adapter = adapters[network]
            adapter?.attachBanner(ad)
        }
    }

    fun isReady(): Boolean {
        return state == State.READY
    }
}
