/*
 * Sends `body` as a JSON POST to `url` and delivers the outcome to a `LoadListener` on the main
 * thread. `run()` builds the request headers: a user agent cached in shared preferences (fetched
 * once through the UI thread), app-identifying headers and any cookies. It then writes the body
 * and, on HTTP 200 or 204, reads the response, stores its headers and parses it into a `Config`.
 * Every outcome, including any caught exception, ends as a single message to `handler`, which
 * `callback` turns into `success` or `failure`. Callers set `url`, `body` and `headers` before the
 * runnable executes.
 */
package com.syleto.sdk.ads.manager.network

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import com.syleto.sdk.Mediation
import com.syleto.sdk.ads.manager.model.Config
import com.syleto.sdk.ads.manager.util.ResponseHeaders
import com.syleto.sdk.ads.manager.util.UserAgentRunnable
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicReference

/**
 * Performs an request for an advertising configuration. Any URL can be supplied, however the
 * requests performed with AdLoader are expected to return JSON.
 * The returned response is then being parsed into a Config object.
 */
internal class AdLoader(private val executor: ExecutorService, private val listener: LoadListener?) : Runnable {
    /**
     * Runs on the main looper. arg1 0 carries a parsed Config in obj, arg1 1 means a non-success
     * HTTP code or a failed request; any other value, or a null listener, leaves the message
     * unhandled.
     */
    private val callback = object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if (listener == null)
                return false

            when (message.arg1) {
                0 -> {
                    listener.success((message.obj as Config))
                    return true
                }
                1 -> {
                    listener.failure()
                    return true
                }
                else -> {
                    return false
                }
            }
        }
    }

    /**
     * Bound to the main looper, so listener methods run on the main thread whichever thread
     * executes `run()`.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), callback)

    /**
     * Read only inside `run()`, so changes after it starts do not affect that request.
     */
    var url: String = ""
    var body: String = ""
    var headers: MutableMap<String, String> = mutableMapOf()

    override fun run() {
        // Sent once an HTTP response is read; the exception branches below log errmsg and send it
        // as a failure.
        val msg = handler.obtainMessage()

        var errmsg: String = ""
        try {
            val urlConnection = URL(url).openConnection() as HttpURLConnection
            urlConnection.doOutput = true
            urlConnection.doInput = true

            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Accept", "application/json")
            val settings: SharedPreferences = Mediation.context.getSharedPreferences("SyleTo_sdk_settings", Context.MODE_PRIVATE)
            var ua: String? = settings.getString("user-agent", "")
            // An empty string (also the default when nothing is stored) triggers a one-time
            // lookup; saving the result lets later requests skip the hop to the UI thread. Because
            // `task.get()` blocks until the UI thread runs the task, `run()` is meant to execute
            // off the main thread.
            if (ua == "") {
                val userAgent = AtomicReference<String>(ua)
                // Waits for the UI thread to fill in the user agent before it is read.
                val task = FutureTask(UserAgentRunnable(userAgent), null)
                Mediation.activity.runOnUiThread(task)
                task.get()
                ua = userAgent.get()
                settings.edit().putString("user-agent", ua).apply()
            }
            urlConnection.setRequestProperty("User-Agent", ua)
            // With no caller headers, the package name and a fixed version are sent; otherwise
            // `X-App-Id` comes from the caller's "X-Requested-With" entry and `X-App-Name` from
            // its own key.
            if (headers.isEmpty()) {
                urlConnection.setRequestProperty("X-App-Id", Mediation.context.packageName)
                urlConnection.setRequestProperty("X-App-Version", "3")
            } else {
                urlConnection.setRequestProperty("X-App-Id", this.headers["X-Requested-With"])
                urlConnection.setRequestProperty("X-App-Name", this.headers["X-App-Name"])
            }
            var cookies: String?
            try {
                cookies = CookieManager.getInstance().getCookie(ResponseHeaders.COOKIE_URL)
            } catch (e: Exception) {
                cookies = null
            }

            if (!TextUtils.isEmpty(cookies)) {
                urlConnection.setRequestProperty("Cookie", cookies)
            }

            urlConnection.requestMethod = "POST"
            // Values are in milliseconds: 5 s to connect and 10 s to read; either limit surfaces
            // as the `SocketTimeoutException` caught below.
            urlConnection.connectTimeout = 5000
            urlConnection.readTimeout = 10000

            Log.d("ADREQUEST",body)
            // Obtaining the output stream already opens the connection, so the later `connect()`
            // has no further effect.
            val writer = OutputStreamWriter(urlConnection.outputStream)
            writer.write(body)
            writer.flush()
            writer.close()

            urlConnection.connect()
            val responseCode = urlConnection.responseCode
            // A 204 has no body, so an empty string is handed to `Config.parse`.
            if (responseCode == 200 || responseCode == 204) {
                val sb = StringBuilder()
                val responseStream = urlConnection.inputStream

                val reader = BufferedReader(InputStreamReader(responseStream, "utf-8"))
                var line: String?
                line = reader.readLine()
                // `readLine` drops line terminators, so a multi-line response is joined into one
                // line.
                while (line != null){
                    sb.append(line)
                    line = reader.readLine()
                }
                reader.close()
                responseStream.close()
                val responseString = sb.toString()
                Log.i("AdRequest", "RESPONSE - $responseString")

                // Response headers are stored only for successful responses.
                ResponseHeaders.store(urlConnection.headerFields)
                msg.arg1 = 0
                msg.obj = Config.parse(responseString)

            } else {
                Log.d("AdRequest", "HTTP response code " + responseCode + ", aborting.")
                msg.arg1 = 1
            }
            urlConnection.disconnect()

            // The success path sends here and returns, skipping the shared failure send at the
            // end.
            msg.sendToTarget()

            return
        } catch (e: SocketTimeoutException) {
            errmsg = "Connection to ad server timed out."
        } catch (e: IOException) {
            Log.e("AdRequest", "Ad couldn't be fetched due to io error, probably http related.")
            errmsg = e.toString()

        } catch (e: SecurityException) {
            errmsg = "The SDK needs permission INTERNET in the host app."

        } catch (e: IllegalArgumentException) {
            errmsg = "Couldn't reach the ad server even though network connectivity was detected. Is the server down?"
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            errmsg = "Ad couldn't be fetched due to OutofMemory, see above trace."
        } catch (e: Exception) {
            e.printStackTrace()
            errmsg = "Ad couldn't be fetched due to unknown exception, see above trace."
        }

        Log.e("AdRequest", errmsg)
        msg.arg1 = 1
        msg.sendToTarget()
    }

    /**
     * Both methods are invoked on the main thread by `callback`.
     */
    interface LoadListener {
        fun success(result: Config)
        fun failure()
    }
}
