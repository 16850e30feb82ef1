/*
 * Keeps app-wide scan state in memory: the completion flags and lastCleanType, which onDestroy
 * clears, and each feature's last alert time, read from PreferencesProvider when the object is
 * first used (0 if absent). The isXxxAlert checks compare the present time with those times.
 */
package com.ixtetia.booster.main

import com.ixtetia.booster.main.utils.PreferencesProvider

object AfterScanState {
    var lastCleanType = -1
    var chargeBoosterComplete  = false
    var cpuCoolerComplete  = false
    var junkCleanerComplete   = false

    /**
     * Returns the flags and lastCleanType to their starting values; the four alert times keep
     * their values.
     */
    fun onDestroy():Unit{
        lastCleanType = -1
        chargeBoosterComplete  = false
        cpuCoolerComplete  = false
        junkCleanerComplete   = false
    }

    var chargerBoosterAlertTime = PreferencesProvider.instance.getLong("chargerBoosterAlertTime",0)
    var batterySaverAlertTime = PreferencesProvider.instance.getLong("batterySaverAlertTime",0)
    var cpuCoolerAlertTime = PreferencesProvider.instance.getLong("cpuCoolerAlertTime",0)
    var junkCleanerAlertTime = PreferencesProvider.instance.getLong("junkCleanerAlertTime",0)
    /**
     * Read at each use, so every isXxxAlert call measures against the moment of the call.
     */
    val currentTimeMillis get() = System.currentTimeMillis()

    /**
     * True once chargeBoosterAlertInterval (7 hours) has passed; with the default time 0 the gap
     * spans the whole epoch, so it is true.
     */
    fun isBoosterAlert():Boolean?{
        return currentTimeMillis - chargerBoosterAlertTime >= Constants.chargeBoosterAlertInterval
    }

    fun isBatterySaverAlert():Boolean?{
        return currentTimeMillis - batterySaverAlertTime >= Constants.batterySaverAlertInterval
    }

    fun isCpuCoolerAlert():Boolean?{
        return currentTimeMillis - cpuCoolerAlertTime >= Constants.cpuCoolerAlertInterval
    }

    fun isJunkCleanerAlert():Boolean?{
        return currentTimeMillis - junkCleanerAlertTime >= Constants.junkCleanerAlertInterval
    }
}
