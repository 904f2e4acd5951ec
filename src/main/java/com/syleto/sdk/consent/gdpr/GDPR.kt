/*
 * Decides whether consent must be asked for and records the result in the "gdpr" preferences.
 * consentProcess runs on the main thread: it stores a non-empty policy URL, then runs checkUserEEA
 * on the IO dispatcher and saves the result as "EEA". Inside the EEA, or when the location is
 * unknown, ConfirmDialog is shown until "answered" is set. Outside it, PERSONALIZED is set to true
 * without asking.
 */
package com.syleto.sdk.consent.gdpr

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.beust.klaxon.Klaxon
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.syleto.sdk.Mediation
import com.syleto.sdk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GDPR {
    private fun checkUserEEA(): Boolean {

        // Local class that gives Klaxon the target shape; the property name matches the JSON key.
        class EEAResult(
            val is_request_in_eea_or_unknown: Boolean)

        var response = ""

        val url = Mediation.activity.getString(R.string.eea_check_url)

        // http call
        url.httpGet()
            .timeout(4000)
            .responseString { _, _, result ->
                when (result) {
                    is Result.Failure -> {
                        // A failed request falls back to a JSON body that reports the user as in
                        // the EEA or unknown.
                        println(result.error)
                        // Treat the user's location as unknown when the check fails
                        response = "{\"is_request_in_eea_or_unknown\":true}"
                    }
                    is Result.Success -> {
                        response = result.get()
                        println(response)
                    }
                }
            }
            .join()

        println("GDPR RESPONSE: $response")

        val eeaResult = Klaxon()
            .parse<EEAResult>(response)

        // A null parse result also counts as in the EEA or unknown.
        return eeaResult?.is_request_in_eea_or_unknown ?: true
    }

    private val gdprPreferences: SharedPreferences = Mediation.activity.getSharedPreferences("gdpr",Context.MODE_PRIVATE)

    fun consentProcess(policyUrl: String) {
        // Preference writes and the dialog run on the main dispatcher, and only the blocking
        // network check is moved to IO.
        GlobalScope.launch(Dispatchers.Main) {

            // An empty URL is not stored, so any previously saved policy_url is kept.
            if (policyUrl!= "") {
                gdprPreferences.edit().putString("policy_url", policyUrl).apply()
            } else {
                Log.d("POLICY","Url: $policyUrl incorrect!")
            }

            val eeaBool = withContext(Dispatchers.IO) {
                checkUserEEA()
            }

            gdprPreferences.edit().putBoolean("EEA", eeaBool).apply()


            if (eeaBool){
                if(!gdprPreferences.getBoolean("answered",false)) {
                    showDialog()
                }
            } else {
                // Outside the EEA "answered" is not written, so the dialog can still appear later
                // if a check reports the user as in the EEA.
                gdprPreferences.edit().putBoolean("PERSONALIZED", true).apply()
            }

        }
    }

    private  fun showDialog() {
        Log.d("GDPR","Show dialog")
        // Errors while building the dialog, including an unset privacy URL, are printed instead of
        // propagating into the coroutine.
        try {
            ConfirmDialog().showConfirmDialog(Mediation.activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
