/*
 * Declares the five lifecycle callbacks of a house ad; only a failure carries a code.
 */
package com.syleto.sdk.ads.manager

/**
 * Events of one house ad.
 */
interface AdListener {
    fun adClicked()
    fun adClosed()
    fun adLoaded()
    fun adOpened()
    fun adFailed(errorCode: Int)
}
