/*
 * An activity that hosts one fragment offering three choices: open the paywall, cancel, or
 * continue free after an interstitial ad. The activity tells the application whether it is in the
 * foreground on resume and pause. It also reads the fragment's view to ignore back presses while
 * the progress bar shows. The fragment's single Handler carries every delayed task, which are the
 * cancel reveal and the ad fallback timer. Ad callbacks and onDestroy clear all of these tasks at
 * once.
 */
package com.ixtetia.booster.main.Volume

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.ixtetia.booster.main.Constants
import com.ixtetia.booster.main.MyApp
import com.ixtetia.booster.main.utils.AdMobHelper
import com.ixtetia.booster.main.utils.LogDebug
import com.ixtetia.pro.R
import com.yandex.metrica.YandexMetrica
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar

class NoAdsFrag: AppCompatActivity() {

    /**
     * Replaced with the restored fragment in onCreate after recreation, so onBackPressed reads the
     * fragment that is actually attached.
     */
    var myFragment = MyFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)

        // Added only on first creation; after recreation the fragment manager restores the
        // fragment itself, and the field takes the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment, myFragment)
                .commit()
        } else myFragment = supportFragmentManager.findFragmentById(R.id.fragment) as MyFragment
    }

    /**
     * The foreground flag is set true here and false in onPause, so it tracks whether this screen
     * is resumed.
     */
    override fun onResume() {
        super.onResume()
        (application as MyApp).setIsAppRunningForeground(true)
    }

    override fun onPause() {
        super.onPause()
        (application as MyApp).setIsAppRunningForeground(false)
    }

    // Back is blocked while the ad is loading
    override fun onBackPressed() {
        // Once the use-for-free click makes the progress bar visible, isShown is true and back
        // returns without calling super.
        if (myFragment.requireView().findViewById<DilatingDotsProgressBar>(R.id.progress) != null) {
            if (myFragment.requireView().findViewById<DilatingDotsProgressBar>(R.id.progress).isShown) return
        }
        super.onBackPressed()
    }

    class MyFragment : Fragment() {

        /**
         * Assigned by casting the host activity, so hosting this fragment in any other activity
         * throws ClassCastException in onCreateView.
         */
        private var noAdsFrag: NoAdsFrag? = null
        /**
         * The observer copies each value posted here into the subscribe button's enabled state.
         */
        private val canClick = MutableLiveData<Boolean>()
        private var resCode: Int = 0
        /**
         * Shared by the cancel reveal and the ad fallback timer, so
         * removeCallbacksAndMessages(null) clears both together.
         */
        lateinit var handler: Handler

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so posted runnables may touch views.
            handler = Handler()
            noAdsFrag = activity as NoAdsFrag
            return inflater.inflate(R.layout.fragment_remove_ad, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // Bound to the fragment's lifecycle, so updates are delivered only while it is at
            // least started.
            canClick.observe(this, Observer {
                requireView().findViewById<Button>(R.id.bt_subscribe).isEnabled = it
            })

            // Call paywall
            requireView().findViewById<Button>(R.id.bt_subscribe)
                .setOnClickListener {
                    // The paywall is requested by broadcast rather than started here, and this
                    // screen closes right after sending.
                    activity?.sendBroadcast(Intent(Constants.ACTION_OPEN_PAYWALL))
                    activity?.finish()
                }

            // Cancel
            requireView().findViewById<CardView>(R.id.bt_cancel)
                .setOnClickListener {
                    YandexMetrica.reportEvent("close_window_clicked")
                    activity?.finish()
                }

            // Reveals the cancel card 3000 ms after setup unless the handler is cleared first.
            handler.postDelayed({
                requireView().findViewById<CardView>(R.id.bt_cancel).visibility = View.VISIBLE
            }, 3000)

            // Use for free
            requireView().findViewById<LinearLayout>(R.id.bt_use_free)
                .setOnClickListener {

                    YandexMetrica.reportEvent("user_for_free_clicked")

                    // After this only the progress bar is active; INVISIBLE keeps the cancel
                    // card's space while the GONE controls collapse.
                    requireView().findViewById<Button>(R.id.bt_subscribe).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.bt_use_free).visibility =
                        View.GONE
                    requireView().findViewById<CardView>(R.id.bt_cancel).visibility =
                        View.INVISIBLE

                    requireView().findViewById<DilatingDotsProgressBar>(R.id.progress).visibility =
                        View.VISIBLE
                    requireView().findViewById<DilatingDotsProgressBar>(R.id.progress).show()

                    // Show interstitial ad
                    val admobHelper = AdMobHelper(activity as Activity)

                    // Drops a pending cancel reveal so the card cannot appear while the ad loads.
                    handler.removeCallbacksAndMessages(null)

                    // Fallback after 6000 ms: for example, a load at 2 s fires onAdLoaded, which
                    // clears this timer; with no load by 6 s, the ad shows only if loaded,
                    // otherwise the screen closes.
                    handler.postDelayed({
                        requireView().findViewById<DilatingDotsProgressBar>(R.id.progress).hide()
                        if (admobHelper.isLoadedInterstitialAd) admobHelper.showInterstitialAd()
                        else activity?.finish()
                    }, 6000)

                    // Registered before loadAdInterstitial so callbacks from that load find the
                    // listener in place.
                    admobHelper.setOnAdListener(object : AdMobHelper.MyAdListener {
                        override fun onAdLoaded() {
                            // Clearing the fallback first stops it from acting after the ad is
                            // already shown.
                            handler.removeCallbacksAndMessages(null)
                            admobHelper.showInterstitialAd()
                        }

                        override fun onAdClosed() {
                            // Closing the ad ends the screen; the handler is cleared first so no
                            // pending task runs afterwards.
                            handler.removeCallbacksAndMessages(null)
                            activity?.finish()
                        }
                    })

                    admobHelper.loadAdInterstitial(getString(R.string.interstitial_useforfree))
                }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Only the result code is kept; both codes are logged.
            resCode = resultCode
            LogDebug.Log("NoAdsFrag onActivityResult Request CODE: $requestCode")
            LogDebug.Log("NoAdsFrag onActivityResult Result Code: $resultCode")
        }

        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Pending tasks call requireView, which throws once the fragment has no view, so they
            // are removed here.
            handler.removeCallbacksAndMessages(null)
        }
    }
}
