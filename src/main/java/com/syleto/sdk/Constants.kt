/*
 * Holds the shared adapter maps and a table of which ad formats each mediation network may serve,
 * keyed by network name and then by format.
 */
package com.syleto.sdk

import adapters.BaseAdapter

val Adapters = HashMap<String,BaseAdapter>()
val adaptersDefaults = HashMap<String,BaseAdapter>()
//                Минимальный набор разрешений для сетей



val adaptersAllow = HashMap<String, HashMap<String, Boolean>>()
/**
 * This must run before an interstitial load, because cacheAd casts the looked-up interstitial
 * entry straight to Boolean.
 */
fun makeAllowList(){
    adaptersAllow["sparrow"] = HashMap()
    adaptersAllow["sparrow"]?.put("interstitial",true)
    adaptersAllow["sparrow"]?.put("banner",true)
    // Only sparrow has rewarded set to false; all four networks allow interstitial and banner.
    adaptersAllow["sparrow"]?.put("rewarded",false)

    adaptersAllow["admob"] = HashMap<String, Boolean>()
    adaptersAllow["admob"]?.put("interstitial",true)
    adaptersAllow["admob"]?.put("banner",true)
    adaptersAllow["admob"]?.put("rewarded",true)

    adaptersAllow["yandex"] = HashMap<String, Boolean>()
    adaptersAllow["yandex"]?.put("interstitial",true)
    adaptersAllow["yandex"]?.put("banner",true)
    adaptersAllow["yandex"]?.put("rewarded",true)

    adaptersAllow["ironsource"] = HashMap<String, Boolean>()
    adaptersAllow["ironsource"]?.put("interstitial",true)
    adaptersAllow["ironsource"]?.put("banner",true)
    adaptersAllow["ironsource"]?.put("rewarded",true)
}
