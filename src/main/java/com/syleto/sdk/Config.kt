/*
 * Holds one network's name, weight, app id and per-format ad identifiers.
 */
package com.syleto.sdk

data class Config(
    var name: String,
    var weight: Int,
    var appId: String,
    var interstitial: String,
    var banner: String,
    var rewarded: String
) {
}
