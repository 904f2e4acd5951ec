/*
 * Sends ad show/click statistics as JSON POSTs and fetches the mediation response with a GET,
 * blocking the calling thread on each request with join(). Each request carries the app package
 * name from Mediation.context in X-App-Id. Stat POSTs also send the installed version code in
 * X-App-Version, while the GET sends a fixed 3. A failed stat POST is stored as a string map in
 * statQueue. Each later statSend call retries at most one queued entry after its own POST and puts
 * that entry back at the tail if the retry fails.
 */
package com.syleto.sdk.api

import android.os.Build
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.syleto.sdk.Mediation
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue

object Request {
    var statUrl = "https://stats.adnetwork.example/v1/mediate/"
    var mediationUrl = "https://mediation.adnetwork.example/v1/mediate/"

    /**
     * FIFO of failed stat payloads, with every value stored as a string; each statSend call drains
     * at most one entry.
     */
    val statQueue: Queue<HashMap<String, String>> = LinkedList()

    fun statSend(name:String,type: String,requestData:HashMap<String,Int>) {
        // Without a "show" key nothing is sent or queued; a missing "click" only makes that field
        // render as the literal null.
        requestData["show"]?:return
        val body = """
          { "net" : "$name",
            "type" : "$type",
            "show" : ${requestData["show"]},
            "click" : ${requestData["click"]}
          }
        """

        // longVersionCode exists from API 28 (P) and is truncated to Int here; older versions read
        // the deprecated versionCode.
        val versionCode = if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageInfo = Mediation.context.packageManager.getPackageInfo(Mediation.context.packageName, 0)
            packageInfo.longVersionCode.toInt()
        } else {
            val packageInfo = Mediation.context.packageManager.getPackageInfo(Mediation.context.packageName, 0)
            packageInfo.versionCode
        }


            // join() waits until the handler below has run, so a failed POST is already queued
            // when the retry check further down executes.
            statUrl.httpPost()
                .timeout(4000)
                .appendHeader("X-App-Id",Mediation.context.packageName)
                .appendHeader("X-App-Version",versionCode)
                .body(body)
                .responseString { request, response, result ->
                    when (result) {
                        is Result.Failure -> {
                            val map:HashMap<String,String> = HashMap()
                            map["net"] = name
                            map["type"] = type
                            // A missing "click" is stored as the text "null", which statSendRetry
                            // cannot parse, so that entry is treated as sent and dropped.
                            map["show"] = requestData["show"].toString()
                            map["click"] = requestData["click"].toString()
                            statQueue.add(map)

                            println("POST Failed add to queue")
                        }
                        is Result.Success -> {
                            println(result.get())
                        }
                    }
                }
                .join()


        // With an empty queue and a failed POST above, the size is 1, so the payload that just
        // failed is polled and retried at once.
        if (statQueue.size > 0) {
            val map = statQueue.poll()
            if (map != null && !statSendRetry(map)) {
                statQueue.add(map)
            }
        }
    }

    /**
     * Returns true when the POST succeeded or the entry could not be parsed, and false on a
     * network failure so that the caller re-queues it.
     */
    private fun statSendRetry(map: HashMap<String, String>): Boolean {
        var status = true
        // Malformed entries are reported as sent so they leave the queue
        val show = try {map["show"]?.toInt() ?: 0}catch (e: Exception){return true}
        val click = try {map["click"]?.toInt() ?: 0}catch (e: Exception){return true}

        println("MAP $map")
        val body = """
          { "net" : "${map["net"]}",
            "type" : "${map["type"]}",
            "show" : $show,
            "click" : $click
          }
        """

        val versionCode = if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageInfo = Mediation.context.packageManager.getPackageInfo(Mediation.context.packageName, 0)
            packageInfo.longVersionCode.toInt()
        } else {
            val packageInfo = Mediation.context.packageManager.getPackageInfo(Mediation.context.packageName, 0)
            packageInfo.versionCode
        }


        statUrl.httpPost()
            .timeout(5000)
            .appendHeader("X-App-Id",Mediation.context.packageName)
            .appendHeader("X-App-Version",versionCode)
            .body(body)
            .responseString { request, response, result ->
                when (result) {
                    is Result.Failure -> {
                        println("POST Failed add to queue")
                        status = false
                    }
                    is Result.Success -> {
                        println(result.get())
                    }
                }
            }
            .join()

        // status is final here because join() returns only after the callback has set it.
        return status
    }

    /**
     * Returns the response body, or an empty string when the request fails.
     */
    fun httpGet(): String {
        var result = ""

        mediationUrl.httpGet()
            .timeout(4000)
            .appendHeader("X-App-Id",Mediation.context.packageName)
            .appendHeader("X-App-Version",3)
            .responseString { request, response, res ->
                when(res) {
                    is Result.Failure -> {
                        println(res.error)

                    }

                    is Result.Success -> {
                        result = res.get()
                        println(result)
                    }
                }
            }
            .join()

        return result
    }

}
