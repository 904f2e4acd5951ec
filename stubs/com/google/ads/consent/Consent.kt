// Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves:
// only the members that ConfirmDialog calls. The form is a plain dialog that offers the ad
// options the builder enabled and reports the choice when it closes.
package com.google.ads.consent

import android.app.AlertDialog
import android.content.Context
import java.net.URL

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

abstract class ConsentFormListener {
    open fun onConsentFormLoaded() {}
    open fun onConsentFormOpened() {}
    open fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {}
    open fun onConsentFormError(errorDescription: String) {}
}

class ConsentForm private constructor(private val builder: Builder) {
    class Builder(val context: Context, val privacyUrl: URL) {
        internal var listener: ConsentFormListener? = null
        internal var personalized = false
        internal var nonPersonalized = false

        fun withListener(listener: ConsentFormListener) = apply { this.listener = listener }
        fun withPersonalizedAdsOption() = apply { personalized = true }
        fun withNonPersonalizedAdsOption() = apply { nonPersonalized = true }
        fun build() = ConsentForm(this)
    }

    /**
     * Google's ConsentForm.load() fetches its form into a WebView and reports back once the page
     * has loaded. Here the listener is told at once, on the calling thread, and no network is
     * used.
     */
    fun load() {
        val listener = builder.listener ?: return
        if (builder.personalized || builder.nonPersonalized) listener.onConsentFormLoaded()
        else listener.onConsentFormError("No ad option offered")
    }

    fun show() {
        val listener = builder.listener
        val dialog = AlertDialog.Builder(builder.context)
            .setTitle("Ads and your data")
            .setMessage("Choose which ads you see. Privacy policy: ${builder.privacyUrl}")
            .setCancelable(false)
        if (builder.personalized) {
            dialog.setPositiveButton("Personalized ads") { _, _ -> listener?.onConsentFormClosed(ConsentStatus.PERSONALIZED, false) }
        }
        if (builder.nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads") { _, _ -> listener?.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false) }
        }
        dialog.show()
        listener?.onConsentFormOpened()
    }
}
