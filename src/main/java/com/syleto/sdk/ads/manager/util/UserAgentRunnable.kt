/*
 * The result goes into an AtomicReference because a Runnable returns nothing, and the value is
 * read from outside the UI thread that writes it.
 */
package com.syleto.sdk.ads.manager.util

import android.webkit.WebSettings
import com.syleto.sdk.Mediation
import java.util.concurrent.atomic.AtomicReference

/**
 * Fills the reference with the WebView user agent; WebSettings wants the UI thread.
 */
class UserAgentRunnable(private val userAgent: AtomicReference<String>) : Runnable {
    override fun run() {
        userAgent.set(WebSettings.getDefaultUserAgent(Mediation.context))
    }
}
