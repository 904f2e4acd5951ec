/*
 * Turns the ad server's JSON answer into one house ad. Missing keys read as empty strings through
 * optString, so an answer without a title counts as no ad.
 */
package com.syleto.sdk.ads.manager.model

import org.json.JSONObject

/**
 * One house ad as the ad server describes it. An empty answer is no ad.
 */
class Config(val title: String, val text: String, val clickUrl: String) {
    val hasAd: Boolean get() = title.isNotEmpty()

    companion object {
        fun parse(response: String): Config {
            // A blank answer skips JSON parsing, which would throw on it.
            if (response.isBlank()) return Config("", "", "")
            val json = JSONObject(response)
            return Config(json.optString("title"), json.optString("text"), json.optString("click_url"))
        }
    }
}
