/*
 * Drives a memory-booster screen that shows RAM use in donut and arc charts and runs a timed
 * "optimize" sequence. When the activity is ready, the centre label is bound to the centreeText
 * LiveData, the storage donut is filled, and start() plays an intro count-up. It then swaps the
 * placeholder number for the real used-MB figure. A click on the optimize button calls optimize().
 * That kills background processes of non-system apps while a 6 s wave animation runs, shows the
 * new used-MB value, and then continues to an interstitial ad or the scan-status flow. The
 * "booster" preference ("1" until optimized, then "0") decides what the button and the labels do.
 * boostPercent and cpuTemp are broadcast to ObserverService so the foreground notification matches
 * the screen.
 */
package com.ixtetia.booster.main.Volume

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.ixtetia.booster.main.AfterScanState
import com.ixtetia.booster.main.Constants
import com.ixtetia.booster.main.SubscriptionProvider
import com.ixtetia.booster.main.activity.MainActivity
import com.ixtetia.booster.main.service.ObserverService
import com.ixtetia.booster.main.utils.AdMobHelper
import com.ixtetia.booster.main.utils.Helper
import com.ixtetia.booster.main.utils.LogDebug
import com.ixtetia.booster.main.utils.PreferencesProvider
import com.ixtetia.booster.main.view.CustomDecoViewDONUT
import com.ixtetia.booster.main.view.GradientTextView
import com.ixtetia.pro.R
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

import java.io.RandomAccessFile
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

class PhoneBoosterFrag : Fragment() {
    /**
     * Written only by the usedMemorySize getter, and only when that read succeeds, so it holds the
     * percent from the last successful read and stays 0 until one happens.
     */
    var usedMemoryPercent: Long = 0

    /**
     * Bytes per MiB (1024 * 1024), used to turn the MemoryInfo byte counts into MB.
     */
    internal var mb = 1048576

    /**
     * Kept as fields so the optimize click and the arc event end can cancel the count-up task
     * created inside start().
     */
    internal var countTask: TimerTask? = null
    internal var finalValueTask: TimerTask? = null

    /**
     * Incremented on every 30 ms tick of the count-up and never reset, so a second start()
     * continues from the old value.
     */
    internal var counter = 0

    var cpuTemp = 0
    /**
     * The initializer runs the usedMemorySize getter while the fragment has no activity, so
     * activity!! throws and the catch yields 200. Later start() and optimize() overwrite it with a
     * percentage.
     */
    var boostPercent = usedMemorySize

    /**
     * Text for the centre GradientTextView. Timer threads and chart listeners post to it, and the
     * observer registered in onActivityCreated applies the text on the main thread. If several
     * values are posted before dispatch, only the last one is shown.
     */
    internal val centreeText = MutableLiveData<String>()

    /**
     * Reads the first line of /proc/meminfo (the MemTotal line, in kB), keeps the last run of
     * digits and scales it by powers of 1024. Example: "MemTotal: 3903532 kB" gives 3812.04 (over
     * 1), so the next step is tried: 3.72 (over 1) returns "3.72 GB".
     */
    val totalRAM: String
        get() {
            var re: RandomAccessFile? = null
            var load: String? = null
            val format = DecimalFormat("#.##")
            try {
                re = RandomAccessFile("/proc/meminfo", "r")
                // If the file cannot be opened, load stays null. pattern.matcher(null) then
                // throws, and the outer catch returns "".
                load = re.readLine()
            } catch (e: Exception) {
            }
            try {
                val pattern = Pattern.compile("(\\d+)")
                val m = pattern.matcher(load)
                var value = ""
                // Each find() overwrites value, so only the last number on the line is kept.
                while (m.find()) {
                    value = m.group(1)
                }
                try {
                    re!!.close()
                } catch (e: Exception) {
                }

                // With no digits found, value is "" and parseDouble throws, so the result becomes
                // "".
                val valueLong = java.lang.Double.parseDouble(value)

                val valueInKb = valueLong / 1024
                val valueInMb = valueLong / (1024 * 1024)
                val valueInGb = valueLong / (1024 * 1024 * 1024)

                // DecimalFormat follows the default locale, so the decimal separator can be a
                // comma. totalStorage() replaces it before parsing.
                if (valueInGb > 1) {
                    return format.format(valueInGb) + " TB"
                } else if (valueInMb > 1) {
                    return format.format(valueInMb) + " GB"
                } else if (valueInKb > 1) {
                    return format.format(valueInKb) + " MB"
                } else {
                    return format.format(valueLong) + " KB"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

    /***
     * get size of used RAM
     */
    val usedMemorySize: Long
        get() {
            // Used bytes are totalMem minus availMem. The percent uses Long division, so it
            // truncates. Example: total 4,000,000,000 and available 1,000,000,000 give 75 and 2861
            // MB. Any failure, such as no attached activity, returns 200 and leaves
            // usedMemoryPercent unchanged.
            try {
                val mi = ActivityManager.MemoryInfo()
                val activityManager = activity!!
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.getMemoryInfo(mi)

                usedMemoryPercent = (mi.totalMem - mi.availMem) * 100 / mi.totalMem
                return (mi.totalMem - mi.availMem) / mb
            } catch (e: Exception) {
                return 200L
            }
        }

    /**
     * Only inflates the layout. All view lookups happen later through requireView().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.phone_booster, container, false)
        LogDebug.Log("onCreateView: " + this.javaClass.simpleName)

        return view
    }

    /**
     * The observer is registered before anything posts to centreeText, so early values reach the
     * label. An exception anywhere in this block skips the rest of the setup, including the click
     * listener, with nothing reported.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {
            centreeText.observe(this, Observer { s ->
                val centree = requireView()
                    .findViewById<GradientTextView>(R.id.centree)
                centree.text = s
            })

            LogDebug.Log("centreeText.hasObservers(): " + centreeText.hasObservers())

            totalStorage()
            // "0" means the phone was already optimized, so the last used-MB figure is shown at
            // once.
            if (PreferencesProvider.getInstance().getString("booster", "1") == "0") {
                centreeText.postValue(Math.round(1 * usedMemorySize.toFloat()).toString() + " MB")
                val tvF = requireView().findViewById<TextView>(R.id.tv_f)
                tvF.visibility = View.VISIBLE
            }

            start()

            val optimize = requireView().findViewById<ImageView>(R.id.optimize)
            // The selected state comes from MainActivity and decides whether accentAnimation
            // pulses the button.
            optimize.isSelected = (activity as MainActivity).chargerBoosterAlert

            accentAnimation(true);

            requireView().findViewById<View>(R.id.optimize).setOnClickListener {
                val optimizeButton = requireView().findViewById<ImageView>(R.id.optimize)
                optimizeButton.isSelected = false
                // Stops the count-up from start() so it no longer overwrites the centre label
                // during the boost.
                countTask!!.cancel()
                if (PreferencesProvider.getInstance().getString("booster", "1") == "1") {
                    AfterScanState.lastCleanType = 0
                    AfterScanState.chargeBoosterComplete = true

                    val gregorianCalendar = Calendar.getInstance()
                    // The timestamp is reset, saved to preferences and the tab switched only when
                    // at least chargeBoosterAlertInterval ms have passed since the stored time.
                    // Otherwise the alert time is left as is.
                    if (gregorianCalendar.timeInMillis - AfterScanState.chargerBoosterAlertTime >= Constants.chargeBoosterAlertInterval) {
                        AfterScanState.chargerBoosterAlertTime = Calendar.getInstance().timeInMillis
                        PreferencesProvider.getInstance().edit()
                            .putLong("chargerBoosterAlertTime", AfterScanState.chargerBoosterAlertTime)
                            .apply()
                        (activity as MainActivity).tabLayoutSetTabs(0)
                    }

                    optimize()

                    // Set only after optimize() has started its animations, so every later click
                    // takes the toast branch.
                    PreferencesProvider.getInstance().edit().putString("booster", "0").apply()
                } else {
                    // A toast with a custom layout, centred vertically and shifted 70 px down,
                    // tells the user the phone is already optimized.
                    val inflater = getLayoutInflater(arguments)
                    val layout = inflater.inflate(R.layout.my_toast, null)

                    val text = layout.findViewById<TextView>(R.id.textView1)
                    text.setText(R.string.phone_is_already_optimized)

                    val toast = Toast(activity)
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 70)
                    toast.duration = Toast.LENGTH_LONG
                    toast.view = layout
                    toast.show()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Rebuilds the arc chart with a pie series and queues an event whose start shows the
     * optimizing text. The event's end refreshes the storage donut when ads are off or the user is
     * subscribed. The waves view then slides 1000 px over 6 s. Its listener kills background
     * processes at the start and, at the end, shows the post-boost figures and hands over to the
     * ad or the scan status.
     */
    fun optimize() {
        // The interstitial starts loading here, before the 6 s animation, and
        // isLoadedInterstitialAd is checked only after the RAM donut finishes.
        val adMobHelper = loadAdInterstitial()

        val series = SeriesItem.Builder(
            ContextCompat.getColor(
                activity!!, R.color.arc_end
            ), ContextCompat.getColor(activity!!, R.color.arc_start)
        )
            .setRange(0f, 100f, 0f)
            .setChartStyle(SeriesItem.ChartStyle.STYLE_PIE)
            .build()

        // Clears the series that start() added, so the new series gets a fresh index.
        requireView().findViewById<DecoView>(R.id.dynamicArcView2)
            .deleteAll()

        val seriesItem2Index = requireView().findViewById<DecoView>(R.id.dynamicArcView2)
            .addSeries(series)

        val event = DecoEvent.Builder(-100f).setIndex(seriesItem2Index).setDelay(0).setListener(object : DecoEvent.ExecuteEventListener {
            override fun onEventStart(decoEvent: DecoEvent) {
                centreeText.postValue(getString(R.string.optimiing))
                val tvF = requireView().findViewById<TextView>(R.id.tv_f)
                tvF.visibility = View.GONE
            }

            override fun onEventEnd(decoEvent: DecoEvent) {

                if (!Constants.adsShow || SubscriptionProvider.getInstance().hasSubscription()) {
                    totalStorage()
                }
            }
        }).build()
        requireView().findViewById<DecoView>(R.id.dynamicArcView2)
            .addEvent(event)
        //set animation
        val animate = TranslateAnimation(
            0f, 1000f,
            0f, 0f
        )
        animate.duration = 6000
        animate.repeatCount = 0
        animate.interpolator = LinearInterpolator()
        // fillAfter keeps the waves at their moved position after the animation ends.
        animate.fillAfter = true
        requireView().findViewById<View>(R.id.waves).startAnimation(animate);

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Runs on the main thread as the animation begins. The later used-memory reading
                // is taken after this loop.
                killall()
            }

            override fun onAnimationEnd(animation: Animation) {
                // Each read of usedMemorySize also refreshes usedMemoryPercent, which boostPercent
                // uses below.
                centreeText.postValue("" + Math.round(1 * usedMemorySize.toFloat()) + " MB")
                val tvF = requireView().findViewById<TextView>(R.id.tv_f)
                tvF.visibility = View.VISIBLE

                // Saves the post-boost used memory as text, e.g. "2861 MB", under the "value" key.
                PreferencesProvider.getInstance().edit().putString("value", usedMemorySize.toString() + " MB").apply()


                LogDebug.Log("usedMemorySize: $usedMemorySize")
                LogDebug.Log("totalRAM: $totalRAM")
                val random = Random()
                // random.nextInt(40) - 20 lies in -20..19.
                x = random.nextInt(40) - 20
                // Half of the fresh used percent, with Long division; 75 gives 37.
                boostPercent = usedMemoryPercent / 2

                requireView().findViewById<CustomDecoViewDONUT>(R.id.decoViewRam).start(
                    boostPercent.toInt(),
                    0L,
                    250,
                    boostPercent.toString() + "%",
                    Handler.Callback { msg ->

                        if (adMobHelper.isLoadedInterstitialAd()) {
                            adMobHelper.showInterstitialAd()
                        } else {
                            startScanStatus()
                        }

                        true
                    })


            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })

    }

    internal var x: Int = 0
    internal var y: Int = 0

    /**
     * Plays the intro. The chart is cleared right away, and the rest is posted to the arc view so
     * it runs after layout. There a 30 ms Timer counts up the centre "MB" label while an arc event
     * waits 2000 ms and fills to a random 30–89 %. When that event ends the ticker stops, the real
     * used MB is shown, and a one-shot task shows it again 100 ms later.
     */
    fun start() {

        val series = SeriesItem.Builder(
            ContextCompat.getColor(requireActivity(), R.color.arc_start),
            ContextCompat.getColor(requireActivity(), R.color.arc_end)
        )
            .setRange(0f, 100f, 0f)
            .setChartStyle(SeriesItem.ChartStyle.STYLE_PIE)
            .build()

        requireView().findViewById<DecoView>(R.id.dynamicArcView2)
            .deleteAll()

        requireView().findViewById<DecoView>(R.id.dynamicArcView2).post {

            val countTask: TimerTask = object : TimerTask() {

                override fun run() {
                    try {

                        // TimerTask.run executes on the Timer thread, so view work is moved to the
                        // UI thread. If the fragment is detached, activity!! throws and the catch
                        // skips the tick.
                        activity!!.runOnUiThread {
                            if (activity == null) {
                                return@runOnUiThread
                            }

                            counter++
                            centreeText.postValue("" + counter + " MB")
                            val tvF = requireView().findViewById<TextView>(R.id.tv_f)
                            tvF.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                    }

                }
            }
            // Published to the field so the optimize click can cancel this task.
            this@PhoneBoosterFrag.countTask = countTask

            val timer = Timer()
            // First run after 30 ms, then every 30 ms until cancelled.
            timer.schedule(countTask, 30, 30)

            // nextInt(60) gives 0..59, so the arc target is 30..89.
            val fullPercent = 30 + Random().nextInt(60)

            if (requireView().findViewById<DecoView>(R.id.dynamicArcView2) != null) {
                // The height is read only for the log line; it is meaningful here because the
                // block runs after layout.
                val lineWidth = (requireView().findViewById<DecoView>(R.id.dynamicArcView2).height / 3).toFloat()
                LogDebug.Log("lineWidth: $lineWidth")
            }

            val seriesItem2Index = requireView().findViewById<DecoView>(R.id.dynamicArcView2)
                .addSeries(series)

            // The 2000 ms delay lets the count-up run for about two seconds before the arc moves.
            val event = DecoEvent.Builder(fullPercent.toFloat()).setIndex(seriesItem2Index).setDelay(2000).setListener(object : DecoEvent.ExecuteEventListener {
                override fun onEventStart(decoEvent: DecoEvent) {}

                override fun onEventEnd(decoEvent: DecoEvent) {

                    // Cancelling the Timer stops further ticks and ends its thread; purge drops
                    // the cancelled tasks.
                    timer.cancel()
                    this@PhoneBoosterFrag.countTask!!.cancel()
                    timer.purge()

                    // Skipped when the fragment is no longer attached, because the views and the
                    // activity are needed.
                    if (context != null) {

                        centreeText.postValue(Math.round(1 * usedMemorySize.toFloat()).toString() + " MB")
                        val tvF = requireView().findViewById<TextView>(R.id.tv_f)
                        tvF.visibility = View.VISIBLE
                        if (PreferencesProvider.getInstance().getString("booster", "1") == "0") {
                            centreeText.postValue(Math.round(1 * usedMemorySize.toFloat()).toString() + " MB")
                            val tvF2 = requireView().findViewById<TextView>(R.id.tv_f)
                            tvF2.visibility = View.VISIBLE
                        }
                    }


                    // A new Timer for each event end; the task below cancels it from inside its
                    // own run.
                    val finalValueTimer = Timer()

                    try {
                        // one-shot task: shows the final value and stops its own timer
                        finalValueTask = object : TimerTask() {

                            override fun run() {
                                try {
                                    activity!!.runOnUiThread {
                                        if (activity == null) {
                                            return@runOnUiThread
                                        }

                                        centreeText.postValue("" + Math.round(1 * usedMemorySize.toFloat()) + " MB")
                                        val tvF = requireView().findViewById<TextView>(R.id.tv_f)
                                        tvF.visibility = View.VISIBLE

                                        if (PreferencesProvider.getInstance().getString("booster", "1") == "0") {
                                            centreeText.postValue(Math.round(1 * usedMemorySize.toFloat()).toString() + " MB")
                                            val tvF2 = requireView().findViewById<TextView>(R.id.tv_f)
                                            tvF2.visibility = View.VISIBLE
                                        }

                                        finalValueTimer.cancel()
                                        finalValueTask!!.cancel()
                                        finalValueTimer.purge()
                                    }
                                } catch (e: Exception) {
                                }

                            }
                        }

                    } catch (e: Exception) {
                    }


                    // First run after 100 ms. The period of 100 ms repeats only until the task's
                    // UI block reaches its cancel calls.
                    finalValueTimer.schedule(finalValueTask!!, 100, 100)
                }
            }).build()
            requireView().findViewById<DecoView>(R.id.dynamicArcView2)
                .addEvent(event)

            val random = Random()
            x = random.nextInt(40) - 20
            // Uses whatever usedMemoryPercent holds from the latest successful read; no new read
            // is made here.
            boostPercent = usedMemoryPercent
            // Fills the RAM donut with the current used percent and labels it, e.g. "75%".
            requireView().findViewById<CustomDecoViewDONUT>(R.id.decoViewRam)
                .start(
                    usedMemoryPercent.toInt(),
                    0L,
                    250,
                    usedMemoryPercent.toString() + "%"
                )

        }

    }

    /**
     * Walks every installed application and asks ActivityManager to kill background processes for
     * each package. System apps and this app are skipped. killBackgroundProcesses needs the
     * KILL_BACKGROUND_PROCESSES permission.
     */
    fun killall() {
        val pm = activity!!.packageManager
        val apps = pm.getInstalledApplications(0)

        val mActivityManager = activity!!
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val myPackage = activity!!.applicationContext.packageName

        for (packageInfo in apps) {
            // ApplicationInfo.FLAG_SYSTEM has the value 1, so masking and comparing with 1 tests
            // the system bit.
            if ((packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 1) continue
            if (packageInfo.packageName == myPackage) continue
            mActivityManager.killBackgroundProcesses(packageInfo.packageName)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /***
     * show used RAM percent in the storage donut
     */
    private fun totalStorage() {
        try {

            // Example: totalRAM "3.72 GB" and 2861 MB used. Dropping the last three characters
            // leaves 3.72, and 2861 / 3.72 * 100 / 1024 rounds to 75, giving "75%". If totalRAM is
            // "" the substring throws, and the catch shows 58 %.
            val totalRam = totalRAM.replace(",", ".")
            val ramsize = String.format(
                "%d%%",
                Math.round(1f * usedMemorySize.toFloat() / totalRam
                    .substring(0, totalRam.length - 3)
                        .toFloat() * 100 / 1024)
            )

            // Recovers the number from the formatted label so the donut gets the same value the
            // text shows.
            val percent = ramsize.replace("%", "").toInt()

            requireView().findViewById<CustomDecoViewDONUT>(R.id.decoViewStorage)
                .start(percent, 0L, 2000, ramsize)
        } catch (e: Exception) {
            requireView().findViewById<CustomDecoViewDONUT>(R.id.decoViewStorage)
                .start(58, 0L, 2000, "58%")
        }

    }

    /**
     * Refreshes the notification data first, then asks MainActivity to show the scan status with
     * no arguments.
     */
    internal fun startScanStatus() {
        setCPU_Temp_Notification()
        (activity as MainActivity).startScanStatus(null, null)
    }

    /**
     * Stores the temperature so later notification broadcasts carry it, animates the processor
     * donut with a "°" label and rebroadcasts at once.
     */
    fun setCPU_Temp(cpuTemp: Int) {
        this.cpuTemp = cpuTemp
        requireView().findViewById<CustomDecoViewDONUT>(R.id.decoViewProcessor).start(
            cpuTemp,
            0L,
            250,
            "" + cpuTemp + "°"
        )
        setCPU_Temp_Notification()
    }

    /**
     * Reuses the activity's shared helper and installs a new listener. Whichever fragment called
     * last receives onAdClosed, which continues to startScanStatus().
     */
    private fun loadAdInterstitial(): AdMobHelper {

        val mainActivity = activity as MainActivity

        val adMobHelper = mainActivity.adMobHelper
        adMobHelper.loadAdInterstitial(getString(R.string.interstitial_main_activity))
        adMobHelper.setOnAdListener(object : AdMobHelper.MyAdListener {
            override fun onAdClosed() {
                startScanStatus()
            }

            override fun onAdLoaded() {

            }
        })

        return adMobHelper
    }

    /**
     * Copies boostPercent, narrowed from Long to Int, into Constants.appData. It then broadcasts
     * the update action with cpuTemp and boostPercent extras for ObserverService. If appData or
     * the activity is null, the exception is swallowed and nothing is sent.
     */
    fun setCPU_Temp_Notification() {

        try {
            Constants.appData!!.boostPercent = boostPercent.toInt()

            val broadcastIntent = Intent(ObserverService.ACTION_UPDATE_FOREGROUND_NOTIFICATION)
            val param = Bundle()
            param.putInt("cpuTemp", cpuTemp)
            param.putInt("boostPercent", boostPercent.toInt())
            broadcastIntent.putExtras(param)
            activity!!.sendBroadcast(broadcastIntent)
        } catch (e: Exception) {
        }

    }

    /**
     * Pulses the optimize button at scale 0.9 only when asked and when the button is selected. In
     * every other case any running view animation on it is cancelled.
     */
    fun accentAnimation(on: Boolean) {
        if (requireView().findViewById<ImageView>(R.id.optimize) == null) {
            return
        }
        if (on && requireView().findViewById<ImageView>(R.id.optimize).isSelected) {
            Helper.setAccentAnimationScale(requireView().findViewById<ImageView>(R.id.optimize), 0.9f)
        } else {
            requireView().findViewById<ImageView>(R.id.optimize).animate().cancel()
        }
    }

    companion object {
        /**
         * Belongs to the companion, so one instance is shared by all fragments in the process.
         * postValue lets setButtonText be called from any thread.
         */
        private val data = MutableLiveData<Int>()

        fun setButtonText(text: Int) {
            data.postValue(text)
        }
    }
}
