// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only the members that
// adapters.YandexAdapter calls. A plain ad network: a load with a block id reports loaded, one
// without reports failed, and a show reports shown and then dismissed.
package com.yandex.mobile.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView

internal val main = Handler(Looper.getMainLooper())

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class AdRequestError(val code: Int, val description: String)

internal val invalidBlockId = AdRequestError(2, "Block id is empty")

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER_320x50 = AdSize(320, 50)
    }
}

object MobileAds {
    var consent = false
        private set
    var logging = true
        private set

    fun setUserConsent(consent: Boolean) {
        this.consent = consent
    }

    fun enableLogging(enable: Boolean) {
        logging = enable
    }
}

interface AdEventListener {
    fun onAdClosed()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLeftApplication()
    fun onAdLoaded()
    fun onAdOpened()

    open class SimpleAdEventListener : AdEventListener {
        override fun onAdClosed() {}
        override fun onAdFailedToLoad(error: AdRequestError) {}
        override fun onAdLeftApplication() {}
        override fun onAdLoaded() {}
        override fun onAdOpened() {}
    }
}

interface InterstitialEventListener {
    fun onAdLeftApplication()
    fun onInterstitialDismissed()
    fun onInterstitialFailedToLoad(error: AdRequestError?)
    fun onInterstitialLoaded()
    fun onInterstitialShown()

    open class SimpleInterstitialEventListener : InterstitialEventListener {
        override fun onAdLeftApplication() {}
        override fun onInterstitialDismissed() {}
        override fun onInterstitialFailedToLoad(error: AdRequestError?) {}
        override fun onInterstitialLoaded() {}
        override fun onInterstitialShown() {}
    }
}

/** A banner: a plain labelled box; a tap counts as leaving the app. */
class AdView(context: Context) : FrameLayout(context) {
    private var blockId = ""
    private var listener: AdEventListener? = null

    fun setAdSize(size: AdSize) {
        layoutParams = LayoutParams(size.width, size.height)
    }

    fun setBlockId(id: String) {
        blockId = id
    }

    fun setAdEventListener(listener: AdEventListener) {
        this.listener = listener
    }

    /**
     * The request is ignored and nothing is fetched. After a post to the main looper, a non-empty
     * block id alone produces a TextView labelled with it, whereas Yandex's AdView requests a real
     * ad over the network.
     */
    fun loadAd(request: AdRequest) {
        main.post {
            if (blockId.isEmpty()) {
                listener?.onAdFailedToLoad(invalidBlockId)
            } else {
                removeAllViews()
                addView(TextView(context).apply { text = "Ad $blockId" })
                setOnClickListener { listener?.onAdLeftApplication() }
                listener?.onAdLoaded()
            }
        }
    }
}

class InterstitialAd(context: Context) {
    private var blockId = ""
    private var listener: InterstitialEventListener? = null
    var isLoaded = false
        private set

    fun setBlockId(id: String) {
        blockId = id
    }

    fun setInterstitialEventListener(listener: InterstitialEventListener) {
        this.listener = listener
    }

    /**
     * Here too the request is ignored, and success rests only on the block id being non-empty.
     */
    fun loadAd(request: AdRequest) {
        main.post {
            isLoaded = blockId.isNotEmpty()
            if (isLoaded) listener?.onInterstitialLoaded() else listener?.onInterstitialFailedToLoad(invalidBlockId)
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        main.post {
            listener?.onInterstitialShown()
            listener?.onInterstitialDismissed()
        }
    }
}
