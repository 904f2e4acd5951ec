package com.syleto.sdk.ads.manager.util

import android.webkit.WebSettings
import com.syleto.sdk.Mediation
import kotlin.jvm.internal.Ref

/**
 * Fills the ref with the WebView user agent; WebSettings wants the UI thread.
 */
class UserAgentRunnable(private val ref: Ref.ObjectRef<String>) : Runnable {
    override fun run() {
        ref.element = WebSettings.getDefaultUserAgent(Mediation.context)
    }
}
