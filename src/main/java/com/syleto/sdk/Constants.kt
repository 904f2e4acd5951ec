package com.syleto.sdk

import adapters.BaseAdapter

val Adapters = HashMap<String,BaseAdapter>()
val AdaptersDefaults = HashMap<String,BaseAdapter>()
//                Минимальный набор разрешений для сетей



val AdaptersAllow = HashMap<String, HashMap<String, Boolean>>()
/**
 * Must run before any interstitial load. cacheAd reads the "interstitial" flag for every adapter
 * name, so each network needs an entry here.
 */
fun makeAllowList(){
    AdaptersAllow["sparrow"] = HashMap()
    AdaptersAllow["sparrow"]?.put("interstitial",true)
    AdaptersAllow["sparrow"]?.put("banner",true)
    // Sparrow is the only listed network with rewarded switched off.
    AdaptersAllow["sparrow"]?.put("rewarded",false)

    AdaptersAllow["admob"] = HashMap<String, Boolean>()
    AdaptersAllow["admob"]?.put("interstitial",true)
    AdaptersAllow["admob"]?.put("banner",true)
    AdaptersAllow["admob"]?.put("rewarded",true)

    AdaptersAllow["yandex"] = HashMap<String, Boolean>()
    AdaptersAllow["yandex"]?.put("interstitial",true)
    AdaptersAllow["yandex"]?.put("banner",true)
    AdaptersAllow["yandex"]?.put("rewarded",true)

    AdaptersAllow["ironsource"] = HashMap<String, Boolean>()
    AdaptersAllow["ironsource"]?.put("interstitial",true)
    AdaptersAllow["ironsource"]?.put("banner",true)
    AdaptersAllow["ironsource"]?.put("rewarded",true)
}
