/*
 * Reads the Play install referrer and reports its utm_medium value to a remote postback endpoint.
 * sendReferrerInfo checks a shared-preferences flag and connects an InstallReferrerClient. On the
 * setup callback it parses the referrer string, then makes the HTTP GET on a new thread. The flag
 * is set only when the response contains "ok", so a later process start tries again until then.
 */
package com.ixtetia.booster.main.utils

import android.content.Context
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import java.net.URL
import kotlin.io.readBytes
import kotlin.text.Charsets

object ReferrerProvider {
    private const val INSTALL_PREFERENCES = "install_preferences"
    private const val REFERRER_SENT = "install_sent"

    /**
     * Set on the first call and never cleared here, so each process makes at most one attempt,
     * even when the flag check returns early.
     */
    private var isWorking = false

    fun sendReferrerInfo(context: Context) {
        if (isWorking) return
        isWorking = true

        val sharedPreferences = context.getSharedPreferences(
            INSTALL_PREFERENCES,
            Context.MODE_PRIVATE
        )
        if (sharedPreferences.getBoolean(REFERRER_SENT, false)) return
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response = client.installReferrer
                        val info = response.installReferrer
                        val list = info.split("&")
                        var id = "null"
                        try {
                            // The referrer is query-string-like: "utm_source=x&utm_medium=abc"
                            // gives id "abc". If no part matches, the exception is swallowed and
                            // the literal "null" is sent.
                            id = list.first { it.contains("utm_medium") }.split("=")[1]
                        } catch (e: Exception) {
                        }

                        // The blocking readBytes runs on its own thread, so the listener callback
                        // is not held.
                        Thread(Runnable {
                            try {
                                Log.e("!!!", "https://postback.example/arb/postback.php?clickid=" + id + "&type=inapp&app=" + context.packageName + "&ver=1.20")
                                val url = URL("https://postback.example/arb/postback.php?clickid=" + id + "&type=inapp&app=" + context.packageName + "&ver=1.20")
                                val result = String(url.readBytes(), Charsets.UTF_8)
                                Log.e("!!!", "Result = $result")
                                // Only a body containing "ok", in any case, marks the referrer as
                                // sent; other bodies and exceptions leave the flag false.
                                if (result.contains("ok", ignoreCase = true)) {
                                    sharedPreferences.edit().putBoolean(REFERRER_SENT, true).apply()
                                }
                            } catch (e: Exception) {

                            }
                        }).start()
                    }
                }
                // The referrer has been read, so the service is no longer needed.
                client.endConnection()
            }

            // Left empty, so a disconnect is not retried.
            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

}
