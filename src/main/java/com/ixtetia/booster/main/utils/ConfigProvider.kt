/*
 * Decides from the Firebase Remote Config key PWSTART whether a paywall is needed, and caches the
 * answer in memory. While the cache is empty, needShowPaywall starts requestData, which fetches
 * and activates the config. It stores true only when PWSTART reads 1, and false on cancel or
 * failure. Later calls get the cached value.
 */
package com.ixtetia.booster.main.utils

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

object ConfigProvider {

    /**
     * Stays null until a fetch completes and is never reset after that.
     */
    private var needPaywall: Boolean? = null

    fun needShowPaywall(onResult: (Boolean) -> Unit) {
        // The local copy lets the nullable var smart-cast to Boolean.
        val needPayWall = needPaywall
        if (needPayWall == null) {
            // First call only caches the remote value; onResult is not invoked here
            requestData {
                needPaywall = it
            }
        } else {
            onResult(needPayWall)
        }
    }

    private fun requestData(onResult: (Boolean) -> Unit) {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            fetchTimeoutInSeconds = 8L
            minimumFetchIntervalInSeconds  = 1L
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate()
            .addOnSuccessListener {
                if (remoteConfig.getLong("PWSTART").toInt() == 1) {
                    onResult(true)
                } else {
                    onResult(false)
                }
            }
            .addOnCanceledListener {
                onResult(false)
            }
            .addOnFailureListener {
                onResult(false)
            }
    }


}
