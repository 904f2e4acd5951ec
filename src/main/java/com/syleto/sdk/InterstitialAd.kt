/*
 * Loads and shows one interstitial by requesting it from each mediation adapter whose allow-list
 * entry permits interstitials. Each request runs in a coroutine that posts to the UI thread. The
 * inner Listener counts the replies and records each loaded network's weight. It moves the state
 * to READY on the first success, or back to IDLE once every adapter has answered without a load.
 * show acts only in READY, shows the highest-weighted network and returns to IDLE. Show and click
 * flags are sent as statistics when the ad closes.
 */
package com.syleto.sdk

import android.util.Log
import com.syleto.sdk.adapters.AdapterListener
import com.syleto.sdk.api.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InterstitialAd {
    var state = State.IDLE                  //Состояние

    val listener = Listener()               //Общий колбэк всем сеткам
    val adapters = Mediation.adapters       //Сетки медиации
    var requestPool: Job? = null            //Корутина

    enum class State {
        IDLE,
        CACHING,
        READY,
    }

    /**
     * Registers adListener with every adapter, each through a runnable on the UI thread.
     */
    fun setListener(adListener: InterstitialAdListener) {
        requestPool = GlobalScope.launch {
            adapters.values.forEach { adapter ->
                launch { Mediation.activity.runOnUiThread(SetListenerAdapterRunnable(this@InterstitialAd, adListener, adapter)) }
            }
        }
    }

    private fun cacheAd() {
        state = State.CACHING
        // Resets the reply counter and stored weights, so replies from an earlier round are not
        // counted again.
        listener.clear()
        if (adapters.isEmpty()) {
            state = State.IDLE
            return
        }
        requestPool = GlobalScope.launch {
            adapters.values.forEach { adapter ->
                if (adaptersAllow[adapter.name]?.get("interstitial") as Boolean) {
                    launch {
                        Log.d("Async", "Ad request ${adapter.name}")
                        Mediation.activity.runOnUiThread(CacheAdRunnable(this@InterstitialAd, adapter))
                    }
                }
            }
        }
    }

    private fun openAd() {
        val network = listener.get()
        // An empty name means no network has reported a load.
        if(network != ""){
            adapters[network]?.showInterstitial(Mediation.activity)
        }
        // The state returns to IDLE even if nothing was shown, so another load is needed before
        // the next show.
        state = State.IDLE
    }

    fun isReady(): Boolean = state == State.READY

    fun load() {
        Log.d("STATE INT",state.name)
        when (state) {
            // Loading from READY drops the cached winners and starts a fresh round.
            State.IDLE, State.READY -> cacheAd()
            State.CACHING -> return
        }
    }

    fun show() {
        when (state) {
            State.READY -> openAd()
            else -> return
        }
    }

    inner class Listener(): AdapterListener {
        var counter = 0

        val mapNetworks = LinkedHashMap<String,Int>()
        val mapRequest = HashMap<String, Int>()

        fun get(): String{
            val sortedMap = mapNetworks.toList()
                .sortedByDescending { it.second }
                .toMap()

            if (mapNetworks.size == 0){
                return ""
            }
            val maxValue = sortedMap.entries.first()
            val instances = LinkedHashMap<String, Int>()
            sortedMap.forEach {
                if(it.value == maxValue.value){
                    instances[it.key] = it.value
                }
            }
            // Example: weights a=5, b=5 and c=2 leave {a, b} as ties, and the index drawn from
            // 0..1 picks one of them.
            val networkToLoad = (0..(instances.size-1)).random()
            return instances.toList()[networkToLoad].first
        }

        override fun onLoaded(name: String, weight: Int) {
            Log.d("Interstitial", "Loaded $name")
            counter++
            mapNetworks[name] = weight
            // A single success makes the ad showable while other adapters may still be answering.
            state = State.READY
        }

        override fun onFailed(name: String, type: String) {
            Log.d("Interstitial", "Failed $name")
            // Example: with three adapters, the third reply (loads and failures both count) drops
            // the state to IDLE only if nothing loaded.
            if (++counter >= adapters.size && state != State.READY) {
                state = State.IDLE
            }
        }

        override fun onClosed(name: String, type: String) {
            // The counts are taken now: a reload started by the close clears the maps before the
            // statistics go out.
            val requestData = HashMap(mapRequest)
            mapNetworks.clear()
            mapRequest.clear()
            GlobalScope.launch(Dispatchers.Main){
                Log.d("Interstitial", "Closed $name")
                withContext(Dispatchers.IO){
                    Request.statSend(name,type,requestData)
                }
            }
        }

        override fun onOpened(name: String, type: String) {
            Log.d("Interstitial", "Opened $name")
            // Each opening resets click to 0, so every showing reports its own click.
            mapRequest["show"] = 1
            mapRequest["click"] = 0
        }

        override fun onClicked(name: String, type: String) {
            Log.d("Interstitial", "Clicked $name")
            mapRequest["click"] = 1
        }

        fun clear(){
            Log.d("Interstitial", "Clear")
            counter = 0
            mapNetworks.clear()
            mapRequest.clear()
        }
    }
}
