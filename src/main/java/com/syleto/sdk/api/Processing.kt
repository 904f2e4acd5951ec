/*
 * Configures ad networks from a JSON array cached in shared preferences under "networks", with its
 * save time stored under "networks_ts". `process()` starts an asynchronous HTTP refresh when the
 * cache is at least 10 minutes old, then parses whatever is cached at that moment. A refresh
 * therefore only affects later calls. Each enabled network whose name is allowed is registered
 * with `Mediation`. Default adapters are initialized instead when the cache is empty or parses to
 * no entries.
 */
package com.syleto.sdk.api

import android.util.Log
import com.beust.klaxon.JsonObject
import com.beust.klaxon.JsonReader
import com.beust.klaxon.Klaxon
import com.syleto.sdk.Mediation
import com.syleto.sdk.adaptersAllow
import com.syleto.sdk.adaptersDefaults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.StringReader

object Processing {
    const val PREF_NAME = "network-settings"
    private var PRIVATE_MODE = 0
    /**
     * Initialized on first use of `Processing`, so `Mediation.context` must already be set.
     */
    private val networkPreferences = Mediation.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    private fun parseResponse() {
        val networkList = mutableListOf<Network>()
        val response = networkPreferences.getString("networks", "")
        if (response != ""){
            val klaxon = Klaxon()
            // Streams the array element by element, converting each object to a `Network` and
            // skipping nulls.
            JsonReader(StringReader(response)).use { reader ->
                reader.beginArray {
                    while (reader.hasNext()) {
                        val network = klaxon.parser(Network::class, reader.lexer, true).parse(reader) as JsonObject
                        val result = klaxon.fromJsonObject(network, Network::class.java, Network::class) as Network?
                        if (result != null) {
                            networkList.add(result)
                        }
                    }
                }
            }
            println(networkList)
            // If every parsed entry is disabled or not in `adaptersAllow`, nothing is registered
            // and the defaults are not initialized either.
            if(networkList.size > 0){
                for (network in networkList) {
                    if(network.enable && adaptersAllow.containsKey(network.name)){
                        Mediation.setNetwork(network.name,network.priority,network.app_id,network.interstitial_id,network.banner_id,network.rewarded_id)
                    }
                }

            }else{
                if (!adaptersDefaults.isEmpty()){
                    for (i in adaptersDefaults.keys) {
                        adaptersDefaults[i]?.initialize()
                    }
                }
            }
        }else{
            if (!adaptersDefaults.isEmpty()){
                for (i in adaptersDefaults.keys) {
                    adaptersDefaults[i]?.initialize()
                }
            }
            requestConfig()
        }


    }
    private fun requestConfig(){
        GlobalScope.launch(Dispatchers.Main) {
            val response =
                    withContext(Dispatchers.IO) { Request.httpGet() }
            // An empty response is not saved, so the timestamp stays old and the next `process()`
            // fetches again.
            if (response != ""){
                saveToPrefs(response)
            }
        }
    }

    internal fun saveToPrefs(response: String){
        networkPreferences.edit().putString("networks", response).apply()
        networkPreferences.edit().putLong("networks_ts", System.currentTimeMillis()).apply()
    }

    fun process() {
        val timestamp = networkPreferences.getLong("networks_ts", 0)
        // Whole minutes since the last save, using integer division. For example, 570000 ms gives
        // 570 s, then 9 minutes, so the local cache is used. With no stored timestamp (0), the
        // difference is huge and a fetch starts.
        val diff = (System.currentTimeMillis() - timestamp) / 1000 / 60
        if (diff < 10) {
            Log.d("Processing","parsing local")
        }else{
            Log.d("Processing","Http get")
            requestConfig()
        }
        parseResponse()
    }

    /**
     * Property names must match the JSON keys, for example `app_id`, for Klaxon to map them.
     */
    data class Network(val name:String, val enable: Boolean ,val priority: Int, val app_id: String, val interstitial_id: String, val banner_id: String, val rewarded_id: String)
}
