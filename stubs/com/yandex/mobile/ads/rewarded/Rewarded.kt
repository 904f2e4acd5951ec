// Stand-in for the Yandex Mobile Ads SDK's rewarded ads (see ../Ads.kt): a load with a block id
// reports loaded, a show reports shown, rewarded and dismissed.
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.invalidBlockId
import com.yandex.mobile.ads.main

/**
 * Loading here succeeds for any non-empty block id and ignores the request, and showing always
 * grants a reward of 1 "reward", unlike the real SDK, which loads its ads over the network.
 */
class Reward(val amount: Int, val type: String)

interface RewardedAdEventListener {
    fun onAdDismissed()
    fun onAdFailedToLoad(error: AdRequestError?)
    fun onAdLoaded()
    fun onAdShown()
    fun onRewarded(reward: Reward)

    open class SimpleRewardedAdEventListener : RewardedAdEventListener {
        override fun onAdDismissed() {}
        override fun onAdFailedToLoad(error: AdRequestError?) {}
        override fun onAdLoaded() {}
        override fun onAdShown() {}
        override fun onRewarded(reward: Reward) {}
    }
}

class RewardedAd(context: Context) {
    private var blockId = ""
    private var listener: RewardedAdEventListener? = null
    var isLoaded = false
        private set

    fun setBlockId(id: String) {
        blockId = id
    }

    fun setRewardedAdEventListener(listener: RewardedAdEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        main.post {
            isLoaded = blockId.isNotEmpty()
            if (isLoaded) listener?.onAdLoaded() else listener?.onAdFailedToLoad(invalidBlockId)
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        main.post {
            listener?.onAdShown()
            listener?.onRewarded(Reward(1, "reward"))
            listener?.onAdDismissed()
        }
    }
}
