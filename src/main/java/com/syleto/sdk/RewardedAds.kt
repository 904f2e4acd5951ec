package com.syleto.sdk

import android.util.Log
import com.syleto.sdk.adapters.AdapterListener
import com.syleto.sdk.api.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Класс наград, который позволяет нам показать рекламу, когда эта возможность доступна, и загрузить рекламу,
 * когда нет
 */
class RewardedAds {

    /**
     * Множество для моста между SDK и Ad-сетями
     */
    private val adapters = Mediation.adapters

    /**
     * Объект для связи с состоянием Ad-сетей
     */
    private val listener = Listener()

    /**
     * Изначальный callback который может быть использован для вызова функций адаптеров
     */
    fun setCallback(rewardedCallback: RewardedCallback) {
        requestPool = GlobalScope.launch {
            for (adapter in adapters.values) {
                launch {
                    Mediation.activity.runOnUiThread { adapter.setRewardedCallback(rewardedCallback) }
                }
            }
        }
    }

    /**
     * Задача корутины последнего запроса к Ad-сетям
     */
    private var requestPool: Job? = null

    /**
     * Ad-сети, опрошенные в текущем раунде: отвечают только те, кому разрешена награда
     */
    private var requested = 0

    /**
     * Состояние вознаграждения
     */
    private var state = State.IDLE

    /**
     * Состояние вознаграждения
     */
    private enum class State {
        IDLE,
        CACHING,
        READY
    }

    /**
     * Проверяет, загружена ли реклама
     */
    fun isReady() = state == State.READY

    /**
     * Запускает кэширование, если реклама не загружается в данный момент
     */
    fun load() {
        when (state) {
            State.IDLE -> cacheAd()
            // Reloading from READY also discards the networks loaded so far.
            State.READY -> cacheAd()
            else -> {}
        }
    }

    /**
     * Запрашивает рекламу у всех Ad-сетей, которым разрешена награда
     */
    private fun cacheAd() {

        // CACHING is set first so that load() ignores repeated calls while requests are in flight.
        state = State.CACHING
        // Clears the counter and the loaded weights so that replies from an earlier round do not
        // count toward this one.
        listener.clear()
        requested = adapters.values.count { adaptersAllow[it.name]?.get("rewarded") as Boolean }
        if (requested == 0) {
            state = State.IDLE
            return
        }

        requestPool = GlobalScope.launch {
            for (adapter in adapters.values) {
                // Only adapters whose rewarded flag is true are asked for an ad.
                if (adaptersAllow[adapter.name]?.get("rewarded") as Boolean) {
                    launch {
                        Log.d("Async", "Ad request ${adapter.name}")
                        // Adapter calls are posted to the activity's UI thread.
                        Mediation.activity.runOnUiThread { adapter.setRewardedListener(listener); adapter.loadRewarded(Mediation.activity) }
                    }
                }
            }
        }
    }


    /**
     * Показывает рекламу, если она загружена
     */
    fun show() {
        if (state == State.READY) {
            openAd()
        }
    }

    /**
     * Разворачивает Ad-сеть с самым высоким весом
     */
    private fun openAd() {
        val name = listener.get()
        // An empty name means no network has loaded.
        if (name != "") {
            adapters[name]?.showRewarded(Mediation.activity)
        }
        // The state returns to IDLE after one show attempt, whether or not a network was found.
        state = State.IDLE
    }

    /**
     * Слушатель показываемой рекламы
     */
    private inner class Listener : AdapterListener {

        /**
         * Счетчик рекламы
         */
        private var counter = 0

        /**
         * Карта, которая скуривает названия всех Ad-сетей
         * к их внутреннему весу
         *
         * Используется чтобы перебрать все приоритетные Ad-сети
         */
        private val mapNetworks = linkedMapOf<String, Int>()

        /**
         * Служебная карта для собирания статистики
         */
        private val mapRequest = hashMapOf<String, Int>()

        override fun onClicked(name: String, type: String) {
            Log.d("Rewarded", "Click $name")
            mapRequest["click"] = 1
        }

        override fun onFailed(name: String, type: String) {
            Log.d("Rewarded", "Failed $name")
            // Loads and failures share one counter, so the state falls back to IDLE only after as
            // many replies as there are adapters asked and only if none of them loaded.
            counter++
            if (counter >= requested && state != State.READY) state = State.IDLE
        }

        override fun onLoaded(name: String, weight: Int) {
            Log.d("Rewarded", "Loaded $name")
            counter++
            mapNetworks[name] = weight
            state = State.READY
        }

        override fun onOpened(name: String, type: String) {
            Log.d("Rewarded", "Opened $name")
            // These values go out with the statistics sent at close.
            mapRequest["show"] = 1
            mapRequest["click"] = 0
        }

        override fun onClosed(name: String, type: String) {
            Log.d("Rewarded", "Closed $name")
            // The counts are taken now, then closing drops all loaded networks, so the next show
            // needs a fresh load.
            val requestData = HashMap(mapRequest)
            mapNetworks.clear()
            mapRequest.clear()
            GlobalScope.launch(Dispatchers.Main) {
                // The statistics request is sent from the IO dispatcher, not the main thread.
                withContext(Dispatchers.IO) {
                    Request.statSend(name, type, requestData)
                }
            }
        }

        /**
         * Выстраивает все Ad-сети по весу и возвращает Ad-сеть с самым высоким весом,
         * при равных весах — случайную из них; пустая строка, если загруженных Ad-сетей нет
         */
        fun get() : String{
            val list : List<Pair<String, Int>> = mapNetworks.toList().sortedByDescending { (_, value) -> value }

            val sortedMap : Map<String, Int> = list.toMap()
            val outMap = mutableMapOf<String, Int>()

            if (mapNetworks.size == 0) {
                return ""
            } else {
                val max = sortedMap.entries.first()
                for (map in sortedMap) {
                    if (map.value == max.value) {
                        outMap[map.key] = map.value
                    }
                }
            }
            // Picks uniformly among the networks tied at the top weight; with weights a=5, b=5,
            // c=3, a and b are each returned half the time and c never.
            return outMap.toList()[(0..outMap.size - 1).random()].first
        }

        fun clear() {
            Log.d("Rewarded", "Clear")
            counter = 0
            mapNetworks.clear()
            mapRequest.clear()
        }
    }
}
