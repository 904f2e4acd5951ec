/*
 * Loads and shows the consent form, using the privacy URL that was stored in the "gdpr"
 * preferences, and records the user's choice in the same preferences. showConfirmDialog reads the
 * URL, builds the form with both ad options and starts load(). The form is displayed only from
 * onConsentFormLoaded. On close, a PERSONALIZED or NON_PERSONALIZED status writes the PERSONALIZED
 * flag and sets "answered".
 */
package com.syleto.sdk.consent.gdpr

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import com.syleto.sdk.Mediation
import java.net.MalformedURLException
import java.net.URL

class ConfirmDialog {
    private lateinit var form: ConsentForm
    private lateinit var privacyUrl: URL
    /**
     * Same "gdpr" file that GDPR writes policy_url to and reads "answered" from.
     */
    private val gdprPreferences: SharedPreferences = Mediation.activity.getSharedPreferences("gdpr",Context.MODE_PRIVATE)
    /**
     * Show confirmation dialog
     */
    fun showConfirmDialog(activity: Activity) {

        //Get and set privacy url
        try {
            // If parsing fails, privacyUrl stays uninitialized, so the builder call below throws;
            // GDPR.showDialog catches that exception.
            privacyUrl = URL(gdprPreferences.getString("policy_url",""))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        form = ConsentForm.Builder(activity, privacyUrl)
            .withListener(object : ConsentFormListener() {
                override fun onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    Log.d("DIALOG", "Consent form loaded successfully.")
                    // form is assigned before load() starts, so it is set by the time this
                    // callback runs.
                    form.show()
                }

                override fun onConsentFormOpened() {
                    // Consent form was displayed.
                    Log.d("DIALOG", "Consent form was displayed.")
                }

                override fun onConsentFormClosed(
                    consentStatus: ConsentStatus, userPrefersAdFree: Boolean
                ) {
                    // Consent form was closed.
                    Log.d("DIALOG", "Consent form was closed: $consentStatus")

                    // Any other status, such as UNKNOWN, leaves "answered" unset, so GDPR shows
                    // the dialog again on the next consentProcess.
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        gdprPreferences.edit().putBoolean("PERSONALIZED", false).apply()
                        gdprPreferences.edit().putBoolean("answered", true).apply()
                    }

                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        gdprPreferences.edit().putBoolean("PERSONALIZED", true).apply()
                        gdprPreferences.edit().putBoolean("answered", true).apply()
                    }
                }

                override fun onConsentFormError(errorDescription: String) {
                    // Consent form error.
                    Log.d("DIALOG", "Error: $errorDescription")
                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
        // Loading is asynchronous, and the form appears only from onConsentFormLoaded.
        form.load()
    }
}
