/*
 * Application subclass that, when the process starts, stores itself in a static field, starts the
 * Firebase, Apphud, subscription and AppMetrica libraries, registers the notification channel,
 * loads saved AppData into Constants and starts ObserverService. The companion hands out the
 * stored instance and the channel id, so callers of getInstance() rely on onCreate having run
 * first. It also keeps two foreground flags, and a shown interstitial forces the foreground getter
 * to report true.
 */
package com.ixtetia.booster.main

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import com.apphud.sdk.Apphud
import com.ixtetia.booster.main.model.AppData
import com.ixtetia.booster.main.service.ObserverService
import com.ixtetia.booster.main.utils.ConfigProvider
import com.ixtetia.booster.main.utils.LogDebug
import com.ixtetia.booster.main.utils.Pref
import com.ixtetia.pro.R
import com.google.firebase.FirebaseApp
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MyApp :Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so the libraries and the service started below can already reach the
        // instance through getInstance().
        sInstance = this
        FirebaseApp.initializeApp(sInstance)
        ConfigProvider.needShowPaywall({})
        Apphud.start(this, "YOUR_APPHUD_API_KEY")
        SubscriptionProvider.getInstance().init(this)
        // Creating a library configuration.
        val config = YandexMetricaConfig
            .newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
        // Registers the channel whose id AlarmBroadCastReceiver uses on Android 8.0 and later.
        createChannelId()

        val appData: AppData? = Pref.getAppData(this)
        // The !! throws if no AppData was saved, which ends startup with an exception.
        Constants.appData = appData!!

        ObserverService.startForegroundService(
            getApplicationContext(),
            null
        );


        LogDebug.Log("onCreate: Application")
    }


    companion object {

        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        private lateinit var sInstance: MyApp
        var CHANNEL_ID = "com.ixtetia.pro.channelId"

        fun getInstance(): MyApp {
            return sInstance
        }

        fun getInstance(activity: Activity): MyApp{
            return activity.application as MyApp
        }

        fun getChannelId(): String{
            return CHANNEL_ID
        }
    }

    /**
     * Finds the running process whose pid matches this one and returns its name, or null if the
     * context is null or no process matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

    private fun createChannelId() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not change its importance, so
            // IMPORTANCE_DEFAULT takes effect only the first time.
            val channel = NotificationChannel(
                CHANNEL_ID,
                getResources().getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val att = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)

            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            channel.setSound(sound, att.build())
            notificationManager.createNotificationChannel(channel)
        }
    }

    var isAppRunningForeground = false
    var is_INTERSTITIAL_Shown=false

    fun setIsAppRunningForeground(appRunning: Boolean){
        this.isAppRunningForeground=appRunning
    }

    /**
     * Once the interstitial flag is set, this getter also overwrites isAppRunningForeground with
     * true, and the value stays true until setIsAppRunningForeground(false) is called.
     */
    fun getIsAppRunningForeground():Boolean {
        if (is_INTERSTITIAL_Shown)
            isAppRunningForeground=true
        return isAppRunningForeground
    }

    fun INTERSTITIAL_Shown(is_INTERSTITIAL_Shown:Boolean){
        this.is_INTERSTITIAL_Shown=is_INTERSTITIAL_Shown
    }

}
