/*
 * Shows the live battery level on a wave view and an estimated remaining time picked from a fixed
 * table keyed by that level and the stored "mode" string. Three mode buttons act as a mutually
 * exclusive group: activating one runs BatterySaving.optimization, writes the mode to
 * PreferencesProvider, shows a six-second progress dialog and then an interstitial ad or the
 * scan-status tab. The battery receiver is registered in onResume and unregistered in onStop.
 * Until any button is clicked, startDemo cycles a highlight across the buttons from a Timer
 * through a Handler; a click sets isDemo to false and cancels the timer for good.
 */
package com.ixtetia.booster.main.Volume

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixtetia.booster.main.AfterScanState
import com.ixtetia.booster.main.Constants
import com.ixtetia.booster.main.activity.MainActivity
import com.ixtetia.booster.main.activity.OverLayActivity
import com.ixtetia.booster.main.utils.AdMobHelper
import com.ixtetia.booster.main.utils.BatterySaving
import com.ixtetia.booster.main.utils.Helper
import com.ixtetia.booster.main.utils.LogDebug
import com.ixtetia.booster.main.utils.PreferencesProvider
import com.ixtetia.booster.main.view.CustomButton
import com.ixtetia.booster.main.view.GradientTextView
import com.ixtetia.pro.R

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import me.itangqi.waveloadingview.WaveLoadingView

/**
 * Fragment that owns the battery view, the mode buttons and the demo timer; it expects its host
 * activity to be MainActivity.
 */
class BatterySaverFrag : Fragment() {

    /**
     * Cached root view, so onCreateView inflates the layout only once per fragment instance and
     * returns the same view on later calls.
     */
    var viewRoot: View? = null
    /**
     * Starts true and is set to false by the first click on any mode button; after that startDemo
     * returns without doing anything.
     */
    var isDemo = true

    /**
     * Receives ACTION_BATTERY_CHANGED broadcasts and redraws the level and time estimate;
     * EXTRA_LEVEL falls back to 0, which lands in the lowest bucket.
     */
    private val mBatInfoReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)

            requireView().findViewById<WaveLoadingView>(R.id.waveView).setProgressValue(level)
            requireView().findViewById<TextView>(R.id.tv_energy_value).text = level.toString() + "%"


            // Buckets run from just above the lower bound up to and including the upper bound. For
            // example, level 40 with mode "0" matches the 35–50 bucket and shows "5h 20m", and
            // mode "1" shows "9h 20m". For mode "2", or a level above 100, no branch matches and
            // the previous text stays.
            if (level <= 5) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "0h 15m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "2h 25m"
                }
            }
            if (level > 5 && level <= 10) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "0h 30m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "3h 05m"
                }
            }
            if (level > 10 && level <= 15) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "0h 45m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "3h 50m"
                }
            }
            if (level > 15 && level <= 25) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "1h 30m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "4h 45m"
                }
            }
            if (level > 25 && level <= 35) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "2h 20m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "6h 02m"
                }
            }
            if (level > 35 && level <= 50) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "5h 20m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "9h 20m"
                }
            }
            if (level > 50 && level <= 65) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "7h 30m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "11h 01m"
                }
            }
            if (level > 65 && level <= 75) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "9h 10m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "14h 25m"
                }
            }
            if (level > 75 && level <= 85) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "14h 15m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "17h 10m"
                }
            }
            if (level > 85 && level <= 100) {
                if (PreferencesProvider.getInstance().getString("mode", "0") == "0") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "20h 45m"
                }
                if (PreferencesProvider.getInstance().getString("mode", "0") == "1") {
                    requireView().findViewById<GradientTextView>(R.id.battery_work_time).text = "30h 00m"
                }
            }
        }
    }

    /**
     * Replaced with a new Timer in startDemo, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    var timerDemo = Timer()


    /**
     * Inflates only when viewRoot is still null, so views and listeners set up earlier survive
     * later onCreateView calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewRoot == null)
            viewRoot = inflater.inflate(R.layout.battery_saver, container, false)

        LogDebug.Log("onCreateView: " + this.javaClass.simpleName)

        return viewRoot
    }


    /**
     * Wires the three mode buttons and starts the wave animation; any exception thrown during
     * setup is only printed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        try {

            PreferencesProvider.getInstance().getInt("BatterySaver_Mode", -1)


            // Normal mode: clicking ends the demo and clears the other two buttons, so at most one
            // mode stays active.
            requireView().findViewById<CustomButton>(R.id.customButton_NormalMode).setActivateListener(object : CustomButton.ActivateListener {

                override fun onClick(isActivate: Boolean) {
                    isDemo = false
                    stopDemo()
                    requireView().findViewById<CustomButton>(R.id.customButton_UltraMode).setActivate(false)
                    requireView().findViewById<CustomButton>(R.id.customButton_ExtremeMode).setActivate(false)

                    if (isActivate) {

                        // If optimization returns false, the button is switched back off and the
                        // write-settings screen is opened. The early return skips the preference
                        // writes and the alert-time update.
                        if (!BatterySaving.optimization(activity, true, true, 50)) {
                            requireView().findViewById<CustomButton>(R.id.customButton_NormalMode).setActivate(false)
                            startActivityACTION_MANAGE_WRITE_SETTINGS()
                            return
                        } else Constants.appData.lastOptimizationEnergySaving = System.currentTimeMillis()

                        // The string "mode" is the value the battery receiver reads to choose its
                        // estimate; the int is written alongside it.
                        PreferencesProvider.getInstance().edit().putInt("BatterySaver_Mode", 0).putString("mode", "0").apply()

                        // Starts loading the interstitial now so it has the length of the dialog
                        // to become ready.
                        val adMobHelper = loadAdInterstitial()

                        // When the 6000 ms dialog finishes, a loaded ad is shown and its close
                        // listener calls startScanStatus. Otherwise startScanStatus runs directly.
                        Helper.DialogCommon.showProgressDialog(activity,
                                R.drawable.ic_battery_progress,
                                R.string.battery_saver,
                                R.layout.layout_items_energy_saving_normal_inf,
                                6000,
                                Handler.Callback {
                                    if (adMobHelper.isLoadedInterstitialAd)
                                        adMobHelper.showInterstitialAd()
                                    else {
                                        startScanStatus()
                                    }

                                    true
                                })
                    } else
                        PreferencesProvider.getInstance().edit().remove("BatterySaver_Mode").remove("mode").apply()

                    // Reached after both activation and deactivation, but not after a failed
                    // optimization.
                    PreferencesProvider.getInstance().edit().putBoolean("BatterySaver_NormalMode", false).apply()

                    // set alert time
                    val nowCal = Calendar.getInstance()
                    // Moves the alert time forward only if at least batterySaverAlertInterval has
                    // passed since the stored time, and writes it to preferences.
                    if (nowCal.timeInMillis - AfterScanState.batterySaverAlertTime >= Constants.batterySaverAlertInterval) {
                        AfterScanState.batterySaverAlertTime = Calendar.getInstance().timeInMillis
                        PreferencesProvider.getInstance().edit().putLong("batterySaverAlertTime", AfterScanState.batterySaverAlertTime).apply()
                    }

                }
            })
            // Ultra mode follows the same flow as Normal, but passes 30 to optimization, stores
            // mode 1 and shows the ultra layout in the dialog.
            requireView().findViewById<CustomButton>(R.id.customButton_UltraMode).setActivateListener(object : CustomButton.ActivateListener {
                override fun onClick(isActivate: Boolean) {
                    isDemo = false
                    stopDemo()
                    requireView().findViewById<CustomButton>(R.id.customButton_NormalMode).setActivate(false)
                    requireView().findViewById<CustomButton>(R.id.customButton_ExtremeMode).setActivate(false)

                    if (isActivate) {
                        if (!BatterySaving.optimization(activity, true, true, 30)) {
                            requireView().findViewById<CustomButton>(R.id.customButton_UltraMode).setActivate(false)
                            startActivityACTION_MANAGE_WRITE_SETTINGS()
                            return
                        } else Constants.appData.lastOptimizationEnergySaving = System.currentTimeMillis()


                        PreferencesProvider.getInstance().edit().putInt("BatterySaver_Mode", 1).putString("mode", "1").apply()


                        val adMobHelper = loadAdInterstitial()

                        Helper.DialogCommon.showProgressDialog(activity,
                                R.drawable.ic_battery_progress,
                                R.string.battery_saver,
                                R.layout.layout_items_energy_saving_ultra_inf,
                                6000,
                                Handler.Callback {
                                    if (adMobHelper.isLoadedInterstitialAd)
                                        adMobHelper.showInterstitialAd()
                                    else {
                                        startScanStatus()
                                    }

                                    true
                                })

                    } else
                        PreferencesProvider.getInstance().edit().remove("BatterySaver_Mode").remove("mode").apply()


                    // set alert time
                    val nowCal = Calendar.getInstance()
                    // Same interval check as in the Normal listener, so a click refreshes the
                    // alert time at most once per interval.
                    if (nowCal.timeInMillis - AfterScanState.batterySaverAlertTime >= Constants.batterySaverAlertInterval) {
                        AfterScanState.batterySaverAlertTime = Calendar.getInstance().timeInMillis
                        PreferencesProvider.getInstance().edit().putLong("batterySaverAlertTime", AfterScanState.batterySaverAlertTime).apply()
                    }

                }
            })
            // Extreme mode passes false, false and 10 to optimization and stores mode 2, for which
            // the battery receiver has no estimate bucket.
            requireView().findViewById<CustomButton>(R.id.customButton_ExtremeMode).setActivateListener(object : CustomButton.ActivateListener {
                override fun onClick(isActivate: Boolean) {

                    isDemo = false
                    stopDemo()
                    requireView().findViewById<CustomButton>(R.id.customButton_NormalMode).setActivate(false)
                    requireView().findViewById<CustomButton>(R.id.customButton_UltraMode).setActivate(false)

                    if (isActivate) {
                        // A failed optimization resets this button and opens the write-settings
                        // screen before any preference is changed.
                        if (!BatterySaving.optimization(activity, false, false, 10)) {
                            requireView().findViewById<CustomButton>(R.id.customButton_ExtremeMode).setActivate(false)
                            startActivityACTION_MANAGE_WRITE_SETTINGS()
                            return
                        } else Constants.appData.lastOptimizationEnergySaving = System.currentTimeMillis()

                        // Stores mode 2 under both keys, replacing whatever mode was active
                        // before.
                        PreferencesProvider.getInstance().edit().putInt("BatterySaver_Mode", 2).putString("mode", "2").apply()

                        val adMobHelper = loadAdInterstitial()

                        Helper.DialogCommon.showProgressDialog(activity,
                                R.drawable.ic_battery_progress,
                                R.string.battery_saver,
                                R.layout.layout_items_energy_saving_extrime_inf,
                                6000,
                                Handler.Callback {
                                    if (adMobHelper.isLoadedInterstitialAd)
                                        adMobHelper.showInterstitialAd()
                                    else {
                                        startScanStatus()
                                    }
                                    true
                                })


                    } else
                        PreferencesProvider.getInstance().edit().remove("BatterySaver_Mode").remove("mode").apply()

                    // set alert time
                    val nowCal = Calendar.getInstance()
                    if (nowCal.timeInMillis - AfterScanState.batterySaverAlertTime >= Constants.batterySaverAlertInterval) {
                        AfterScanState.batterySaverAlertTime = Calendar.getInstance().timeInMillis
                        PreferencesProvider.getInstance().edit().putLong("batterySaverAlertTime", AfterScanState.batterySaverAlertTime).apply()
                    }

                }
            })

            // Gives the wave a 3000 ms animation cycle before starting it; the receiver later sets
            // its progress to the battery level.
            requireView().findViewById<WaveLoadingView>(R.id.waveView).animDuration = 3000
            requireView().findViewById<WaveLoadingView>(R.id.waveView).startAnimation()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }


    }


    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as soon
     * as it is registered on each resume.
     */
    override fun onResume() {
        super.onResume()

        activity!!.registerReceiver(mBatInfoReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    /**
     * Exceptions are swallowed so that unregistering a receiver that is not currently registered
     * does not crash the fragment.
     */
    override fun onStop() {
        super.onStop()
        try {
            activity!!.unregisterReceiver(mBatInfoReceiver)
        } catch (e: Exception) {

        }

    }

    /**
     * Cancels the demo timer so its background thread does not keep posting to the handler after
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopDemo()

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }


    /**
     * Casts the host to MainActivity, switches to tab 1 and starts the scan with two null
     * arguments.
     */
    private fun startScanStatus() {
        with(activity as MainActivity) {
            tabLayoutSetTabs(1)
            startScanStatus(null, null);
        }
    }


    /**
     * Builds an explicit intent for OverLayActivity and sets the write-settings action on it, so
     * OverLayActivity is what opens, not the system screen directly.
     */
    private fun startActivityACTION_MANAGE_WRITE_SETTINGS() {
        val intent = Intent(context, OverLayActivity::class.java)
        intent.action = Settings.ACTION_MANAGE_WRITE_SETTINGS
        startActivity(intent)
    }


    /**
     * Uses the activity's shared AdMobHelper. The listener is replaced on each call, so closing
     * the ad always leads to startScanStatus.
     */
    private fun loadAdInterstitial(): AdMobHelper {

        val adMobHelper = (activity as MainActivity).adMobHelper
        adMobHelper.loadAdInterstitial(getString(R.string.interstitial_power_saving_complition))
        adMobHelper.setOnAdListener(object : AdMobHelper.MyAdListener {
            override fun onAdClosed() {
                startScanStatus()
            }

            override fun onAdLoaded() {}

        })
        return adMobHelper
    }

    /**
     * Runs a highlight demo across the three buttons, starting after startDelay ms and stepping
     * once per second.
     */
    fun startDemo(startDelay: Long) {

        if (isDemo == false) return

        val list = arrayOf(
                requireView().findViewById<CustomButton>(R.id.customButton_NormalMode),
                requireView().findViewById<CustomButton>(R.id.customButton_UltraMode),
                requireView().findViewById<CustomButton>(R.id.customButton_ExtremeMode))

        // Clears all three buttons first so the demo starts from a blank state.
        for (i in 0..list.size - 1) {
            list[i]?.setActivate(false)
        }


        // The Handler is bound to the Looper of the thread that calls startDemo. Button changes
        // therefore run on that thread, not on the Timer thread.
        val handler = Handler(Handler.Callback {
            LogDebug.Log("Demo: " + it.what)

            for (btn in list) {
                btn?.setActivate(false)
            }

            // Message numbers come from the timer's counter. With three buttons, messages 0, 1 and
            // 2 light Normal, Ultra and Extreme in turn, and message 3 clears them all and
            // restarts with an 8000 ms delay. The restart goes through startDemo again, so it
            // checks isDemo once more.
            if (it.what >= list.size) {
                startDemo(8000)
                return@Callback false
            }

            try {
                val btn = list[it.what]
                btn.setActivate(true)
            } catch (e: Exception) {
            }

            true
        })
        // Cancels any running timer before creating a new one, so only one demo sequence posts
        // messages at a time.
        timerDemo.cancel()
        // The counter is captured by the task and is increased only on the Timer thread. It starts
        // from 0 again each time startDemo is called.
        var count = 0
        timerDemo = Timer()
        // Posts the current count to the handler after startDelay ms, then every 1000 ms.
        timerDemo.schedule(object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(count)
                count++
            }

        }, startDelay, 1000)
    }

    /**
     * Cancels only the current timer and leaves isDemo as it is, so a later startDemo call can
     * restart the demo unless a button click has set isDemo to false.
     */
    fun stopDemo() {
        timerDemo.cancel()
    }

}
