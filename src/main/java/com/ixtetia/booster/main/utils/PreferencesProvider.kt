/*
 * Holds one private SharedPreferences file from MyApp and saves or reads the boolean stored under
 * IS_SCANNED_APPS.
 */
package com.ixtetia.booster.main.utils

import android.content.Context
import android.content.SharedPreferences

import com.ixtetia.booster.main.MyApp

object PreferencesProvider {

    const val IS_SCANNED_APPS = "isscanned"
    private val preferences: SharedPreferences =
        MyApp.getInstance().getSharedPreferences("waseem", Context.MODE_PRIVATE)

    val instance: SharedPreferences
        get() {
            return preferences
        }
    /**
     * JvmName avoids a clash with the instance getter, which also compiles as getInstance.
     */
    @JvmName("getPreferences") fun getInstance(): SharedPreferences = preferences

    fun saveIsScannedApps(b: Boolean) {
        instance.edit().putBoolean(IS_SCANNED_APPS, b).apply()
    }

    fun isScannedApps(): Boolean {
        // Returns false until saveIsScannedApps runs.
        return instance.getBoolean(IS_SCANNED_APPS, false)
    }

}
