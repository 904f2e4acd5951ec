/*
 * Shows one house interstitial handed over through the static ads map. A loader stores the Ad
 * under an id, the launching intent carries that id, and onCreate removes the entry, so each
 * stored ad is shown at most once. An unknown id finishes at once, and no listener event fires for
 * it. The listener hears adOpened after the content view is set, and adClosed from onDestroy.
 */
package com.syleto.sdk.ads.manager

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

/**
 * Shows the interstitial registered under the "sdk.view_id" extra full screen, with a close
 * button. Opening and closing are told to the ad's listener; its view tells clicks itself.
 */
class AdActivity : Activity() {
    class Ad(val view: View, val listener: AdListener?)

    companion object {
        val ads = HashMap<Int, Ad>()
    }

    private var ad: Ad? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIntExtra gives 0 when the extra is absent, so a launch without an id finds an ad only
        // if one was stored under 0.
        val ad = ads.remove(intent.getIntExtra("sdk.view_id", 0))
        if (ad == null) {
            finish()
            return
        }
        this.ad = ad
        (ad.view.parent as? ViewGroup)?.removeView(ad.view)
        val root = FrameLayout(this)
        root.addView(ad.view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val close = Button(this)
        close.text = "Close"
        close.setOnClickListener { finish() }
        root.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setContentView(root)
        ad.listener?.adOpened()
    }

    override fun onDestroy() {
        ad?.listener?.adClosed()
        super.onDestroy()
    }
}
