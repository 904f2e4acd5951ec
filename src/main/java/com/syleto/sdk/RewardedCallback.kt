/*
 * Declares two app callbacks, close and reward, each taking the ad's name.
 */
package com.syleto.sdk

/**
 * The app's callback for rewarded ads: the ad was closed, or its reward was granted.
 */
interface RewardedCallback {
    fun onClosed(name: String)
    fun onReward(name: String)
}
