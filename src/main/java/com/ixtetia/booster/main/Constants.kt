/*
 * Shared configuration for the app: links, ad and paywall switches, alert thresholds, and
 * intervals in milliseconds (3600000 is one hour). It also holds screen action names and one
 * shared AppData instance. The fields marked @JvmField are plain static fields that Java code can
 * read and change.
 */
package com.ixtetia.booster.main

import com.ixtetia.booster.main.model.AppData

object Constants {

    const val privacyUrl: String = "https://policy.example/privacy"
    const val termsUrl: String = "https://policy.example/terms"

    @JvmField var adsShow = true

    const val appsRemoveDelay = 5000
    const val analyzingPowerDuration = 3000

    const val batteryMinLowLavel = 35

    /**
     * The Long suffix keeps these products in Long; 72 * 3600000 = 259,200,000 would also fit in
     * Int.
     */
    const val intervalAlertBatteryLow = 2 * 3600000L
    const val temperatureOverheatLavel = 34
    const val intervalAlertOverheatCPU = 4 * 3600000L
    const val intervalAlarmThreatScanning = 24 * 3600000L
    const val intervalAlarmClean = 72 * 3600000L
    const val intervalAlertAutoRestarted = 6 * 3600000L

    //--------------------------------------------------------------------
    @JvmField var onPauseTimeout = 60000

    @JvmField var showPayWallStockFirstStart = 3 * 24 * 3600000L
    @JvmField var showPayWallStockTime = 24 * 3600000L

    var adsShowSplash = true

    /*****Ads****/
    var adsBatterySaver = true
    var ads = true
    /**
     * Int arithmetic here: 24 * 3600000 = 86,400,000, which is within the Int range.
     */
    var adsAlertInterval = 24 * 3600000 /* 24 hour*/
    /**
     * 15 * 3000 = 45,000 ms, which is 45 seconds.
     */
    var showAdsAlertAfter = 15 * 3000L
    /****Ads****/

    /***Notifications***/
    @JvmField var chargeBoosterAlertInterval = 7 * 3600000  /* 7 hour*/
    @JvmField var batterySaverAlertInterval = 9 * 3600000  /* 9 hour*/
    @JvmField var cpuCoolerAlertInterval = 8 * 3600000  /* 8 hour*/
    @JvmField var junkCleanerAlertInterval = 6 * 3600000  /* 6 hour*/

    @JvmField var threatScanningInterval = 24 * 3600000L
    var splashDelay = 4 * 1000L
    var splashads = false
    var rateDelay = 72 * 3600000

    /****Open screen****/
    const val ACTION_OPEN_PAYWALL = "ACTION_OPEN_PAYWALL"
    const val ACTION_SHOW_AD = "ACTION_SHOW_AD"
    const val ACTION_START_SCAN = "ACTION_START_SCAN"
    @JvmField var ACTION_FIRST_START = "ACTION_FIRST_START"

    /**
     * A single mutable AppData shared by every user of Constants; reassigning it affects them all.
     */
    @JvmField var appData: AppData = AppData()
}
