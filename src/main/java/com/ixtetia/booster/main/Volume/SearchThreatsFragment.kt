/*
 * Scans the user's installed apps for ones with no Google Play page, lists them with checkboxes
 * and uninstalls the chosen ones one at a time. On view creation it schedules the next scan alarm,
 * hides the view behind a progress dialog, loads an interstitial ad and runs the network check in
 * a coroutine. When the check returns, finishedScanApps fills the adapter and shows the view. The
 * delete button queues the selected apps, and requestDeleteApp and onActivityResult drain that
 * queue through system uninstall prompts until finish reports a message to the activity.
 */
package com.ixtetia.booster.main.Volume

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtetia.booster.main.Constants
import com.ixtetia.booster.main.MyApp
import com.ixtetia.booster.main.activity.MainActivity
import com.ixtetia.booster.main.malware.SuspiciousApp
import com.ixtetia.booster.main.malware.SuspiciousAppAdapter
import com.ixtetia.booster.main.service.ObserverService
import com.ixtetia.booster.main.utils.AdMobHelper
import com.ixtetia.booster.main.utils.Helper
import com.ixtetia.booster.main.utils.LogDebug
import com.ixtetia.booster.main.utils.PreferencesProvider
import com.ixtetia.booster.main.view.GradientTextView
import com.ixtetia.pro.R

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import android.content.pm.ApplicationInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchThreatsFragment : Fragment(R.layout.fragment_search_threats) {
    private lateinit var viewRoot: View
    internal val GOOGLE_PLAY_LINK_APP = "https://play.google.com/store/apps/details?id="
    /**
     * Request code that lets onActivityResult pick out results from the uninstall prompts.
     */
    private val RC_ACTION_DELETE_APP = 278
    /**
     * Queue of apps waiting to be uninstalled. The delete button appends to it and
     * requestDeleteApp takes from index 0. scanAppsIfSafe declares a local list with the same name
     * that hides this field.
     */
    private var listSuspiciousApp = mutableListOf<SuspiciousApp>()
    lateinit var progress: Dialog
    /**
     * Package shown in the current uninstall prompt. It is set before the prompt starts so that
     * onActivityResult can remove that row after a successful uninstall.
     */
    private lateinit var removePackageName: String
    private var adShow = true
    /**
     * Set to the full list size on a delete click, not to the number selected, and lowered by one
     * for each confirmed uninstall.
     */
    private var leftCountThreat = 0
    var message = ""
    /**
     * Becomes true when any Play page request throws IOException. When no apps are found, it
     * chooses the "scan failed" message over "no threats".
     */
    private var scanFailed = false
    /**
     * Time the dialog appeared, used to keep it on screen for a minimum time.
     */
    var startProgress: Long = 0
    lateinit var adMobHelper: AdMobHelper
    lateinit var mainActivity: MainActivity
    internal val suspiciousAppAdapter: SuspiciousAppAdapter by lazy {
        SuspiciousAppAdapter()
    }
    private val LEFT_COUNT_THREAT = "leftCountThreat"

    private var check = 0
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = activity as MainActivity
        // Each opening schedules the next background scan and records this scan's time.
        ObserverService.startAlarmThreatScanning(context)
        Constants.appData.lastThreatScanning = System.currentTimeMillis()
        viewRoot = view
        // The view stays hidden until finishedScanApps makes it visible.
        viewRoot.visibility = View.INVISIBLE
        adMobHelper = loadAdInterstitial()

        progress = Helper.DialogCommon.showProgressDialog(
            activity,
            R.drawable.ic_antivitus_progress,
            R.string.malware_search,
            0,
            -1L
        ) {
            // If the ad is ready it is shown, and closing it is handled by onAdClosed in
            // loadAdInterstitial. Otherwise, when the list is empty, the screen closes at once.
            // The lambda always returns true.
            if (adMobHelper.isLoadedInterstitialAd) {
                adMobHelper.showInterstitialAd()
            } else {
                if (suspiciousAppAdapter.listApps.isEmpty()) {
                    message = getString(if (scanFailed) R.string.threats_scan_failed else R.string.no_threats_detected)
                    finish(message)
                }
            }
            true
        }
        startProgress = System.currentTimeMillis()

        check = 1

        // Null if the fragment has no activity; the !! below then throws.
        val installedApplications = activity?.packageManager
            ?.getInstalledApplications(PackageManager.GET_META_DATA)

        requireView().findViewById<GradientTextView>(R.id.txt_select_all)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    suspiciousAppAdapter
                        .selectAll(suspiciousAppAdapter.isSelectAll)
                }
            })

        // Bound to the view, so leaving the screen cancels both the scan and the wait below.
        viewLifecycleOwner.lifecycleScope.launch {
            // The scan runs on the IO dispatcher, and this coroutine resumes on the main thread
            // with the result.
            val scanAppIfSafe = scanAppsIfSafe(installedApplications!!)
            // Example: a scan that takes 2500 ms is followed by a 3500 ms delay. A scan that takes
            // 7000 ms is shown at once.
            val showingProgress = System.currentTimeMillis() - startProgress

            LogDebug.Log("showingProgress: $showingProgress")

            // The progress dialog stays visible for at least 6 seconds
            if (showingProgress >= 6000L) {
                finishedScanApps(scanAppIfSafe)
            } else {
                delay(6000L - showingProgress)
                finishedScanApps(scanAppIfSafe)
            }
        }
        requireView().findViewById<Button>(R.id.btn_delete_threats)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Selected apps are added to the queue. Anything already in the queue stays
                    // there.
                    for (app in suspiciousAppAdapter.listApps) {
                        if (app.isSelected) {
                            listSuspiciousApp.add(app)
                        }
                    }
                    leftCountThreat = suspiciousAppAdapter.listApps.size

                    if (listSuspiciousApp.isEmpty()) {
                        Toast.makeText(
                            activity,
                            "please sellect apps for delete",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        requestDeleteApp()
                    }
                }
            })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A confirmed or a cancelled prompt both move on to the next queued app. A cancelled app
        // keeps its row in the list.
        if (requestCode == RC_ACTION_DELETE_APP) {
            if (resultCode == Activity.RESULT_OK) {
                leftCountThreat--
                suspiciousAppAdapter.remove(removePackageName)
            }
            requestDeleteApp()
        }
    }

    private fun requestDeleteApp() {
        if (!listSuspiciousApp.isEmpty()) {
            // ACTION_DELETE with a package URI opens the system uninstall prompt.
            // EXTRA_RETURN_RESULT asks it to return a result code, so RESULT_OK means the app was
            // removed.
            val intent = Intent(Intent.ACTION_DELETE)
            removePackageName = listSuspiciousApp[0].application.packageName
            LogDebug.Log("removePackageName: $removePackageName")
            intent.data = Uri.parse("package:$removePackageName")
            // The app is dequeued before the prompt starts, so the next call to requestDeleteApp
            // moves on to the next app.
            listSuspiciousApp.removeAt(0)
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
            LogDebug.Log("startActivityForResult")
            startActivityForResult(intent, RC_ACTION_DELETE_APP)
        } else {
            // An empty queue means every queued prompt has been handled, whether confirmed or
            // cancelled. This branch still saves the scanned flag and reports success.
            PreferencesProvider.saveIsScannedApps(true)
            message = getString(R.string.threats_removed_successfully)
            finish(message)
        }
    }

    /**
     * Returns the list of suspicious apps. Each blocking HTTP request runs on the IO dispatcher.
     * The app's own package, system apps and updated system apps are skipped.
     */
    suspend fun scanAppsIfSafe(listApps: List<ApplicationInfo>) =
        withContext(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val listSuspiciousApp = mutableListOf<SuspiciousApp>()

                for (application in listApps) {

                    if (application.packageName != MyApp.getInstance().packageName
                        && (application.flags and ApplicationInfo.FLAG_SYSTEM) == 0
                        && (application.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    ) {

                        // An app without a Google Play page is treated as suspicious
                        try {
                            // The package name is appended to the details-page prefix. Each app is
                            // checked with one sequential request.
                            val url = URL(GOOGLE_PLAY_LINK_APP + application.packageName)
                            val http =
                                url.openConnection() as HttpURLConnection
                            http.requestMethod = "GET"
                            http.connect()

                            // Any status other than 200 marks the app as suspicious. If the
                            // request throws, the app is left off the list instead, and the scan
                            // counts as failed.
                            if (http.responseCode != 200)
                                listSuspiciousApp.add(SuspiciousApp(application))
                            http.disconnect()

                        } catch (e: MalformedURLException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            scanFailed = true
                        }
                    }
                }
                listSuspiciousApp
            }
        }

    internal fun finishedScanApps(
        listSuspiciousApps: List<SuspiciousApp>
    ) {
        // The adapter and layout manager are attached only once results exist, so the list is
        // empty while the dialog is up.
        requireView().findViewById<RecyclerView>(R.id.recycler_suspect).adapter =
            suspiciousAppAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_suspect).layoutManager =
            LinearLayoutManager(
                activity
            )

        // The result is copied into a new mutable list, so adapter removals do not change the list
        // that was passed in.
        suspiciousAppAdapter.listApps = listSuspiciousApps.toMutableList()
        progress.dismiss()

        if (suspiciousAppAdapter.listApps.isEmpty()) {
            // The message is only stored here, and this method does not leave the screen. The
            // dialog and ad callbacks read it when they call finish.
            message = getString(if (scanFailed) R.string.threats_scan_failed else R.string.no_threats_detected)
        }
        viewRoot.visibility = View.VISIBLE

        // This replaces the listener set in onViewCreated. It behaves the same but shows a
        // different toast.
        requireView().findViewById<Button>(R.id.btn_delete_threats)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    for (app in suspiciousAppAdapter.listApps) {
                        if (app.isSelected) {
                            listSuspiciousApp.add(app)
                        }
                    }
                    leftCountThreat = suspiciousAppAdapter.listApps.size

                    if (listSuspiciousApp.isEmpty()) {
                        Toast.makeText(
                            activity,
                            "Please select an application to uninstall",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        requestDeleteApp()
                    }
                }
            })
    }

    /**
     * Loads the ad into the activity's shared AdMobHelper and returns that helper. The listener
     * leaves the screen after the ad closes, but only when no suspicious apps are listed.
     */
    private fun loadAdInterstitial(): AdMobHelper {
        val activity = activity as MainActivity
        activity.adMobHelper
            .loadAdInterstitial(getString(R.string.interstitial_threats))
        activity.adMobHelper.setOnAdListener(object : AdMobHelper.MyAdListener {
            override fun onAdLoaded() {}
            override fun onAdClosed() {
                if (suspiciousAppAdapter.listApps.isEmpty()) {
                    message = getString(if (scanFailed) R.string.threats_scan_failed else R.string.no_threats_detected)
                    // The 250 ms delay lets the ad close before the screen pops. Handler() with no
                    // argument uses the current thread's looper.
                    Handler().postDelayed({ finish(message) }, 250)
                }
            }
        })
        return activity.adMobHelper
    }

    /**
     * Order of steps: dismiss the dialog, pop this screen with onBackPressed, then pass the
     * message to the activity under the "SearchThreats" key.
     */
    fun finish(message: String) {
        progress.dismiss()
        mainActivity.onBackPressed()
        startScanStatus(message)
    }

    private fun startScanStatus(message: String) {
        mainActivity.startScanStatus("SearchThreats", message)
    }
}
