/*
 * Declares the callbacks by which an adapter reports each stage of an ad. A load reports a weight
 * in place of the ad kind.
 */
package com.syleto.sdk.adapters

/**
 * Events an adapter reports to mediation, tagged with the network name and the kind of ad
 * ("int", "ban", "rew").
 */
interface AdapterListener {
    fun onLoaded(name: String, weight: Int)
    fun onFailed(name: String, type: String)
    fun onOpened(name: String, type: String)
    fun onClicked(name: String, type: String)
    fun onClosed(name: String, type: String)
}
