/*
 * Fetches the advertising id on a new thread on every call and writes it under the key aaid in the
 * SDK's settings preferences.
 */
package com.syleto.sdk.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdvertisingID {
    /**
     * Reads the advertising id off the main thread and keeps it in the SDK's settings. A device
     * without Google Play services has none, and nothing is stored.
     */
    fun retrieveAndSetAAID(context: Context) {
        Thread {
            try {
                // When an exception is thrown, nothing is written, so an id stored earlier stays
                // as it was.
                val id = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                context.getSharedPreferences("SyleTo_sdk_settings", Context.MODE_PRIVATE).edit().putString("aaid", id).apply()
            } catch (e: Exception) {
                Log.d("AdvertisingID", "No advertising id: $e")
            }
        }.start()
    }
}
