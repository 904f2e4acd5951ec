/*
 * Saves every Set-Cookie value of a response into the WebView CookieManager under one fixed URL.
 */
package com.syleto.sdk.ads.manager.util

import android.webkit.CookieManager

/**
 * Keeps the cookies the ad server sets, for AdLoader to send back with the next request.
 */
object ResponseHeaders {
    const val COOKIE_URL = "https://server.example/v1/request"

    fun store(headers: Map<String?, List<String>>) {
        // The header name is matched without regard to case. A null key never matches, and with no
        // such header nothing is stored.
        val cookies = headers.entries.firstOrNull { it.key.equals("Set-Cookie", true) }?.value ?: return
        try {
            val manager = CookieManager.getInstance()
            cookies.forEach { manager.setCookie(COOKIE_URL, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
