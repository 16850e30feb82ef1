/*
 * A fragment whose clean button, when tapped, marks itself selected, stores the scan time in
 * shared app data, sets the host activity's tabs with argument 4 and opens its search-threats
 * fragment, while accentAnimation pulses that button.
 */
package com.ixtetia.booster.main.Volume

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import com.ixtetia.booster.main.Constants
import com.ixtetia.booster.main.activity.MainActivity
import com.ixtetia.booster.main.utils.Helper
import com.ixtetia.pro.R

class FragmentScanThreat: Fragment(R.layout.fragment_scan_threat) {

    var mainActivity: MainActivity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws unless the host is a MainActivity, and the click handler's non-null
        // assertions depend on this assignment.
        mainActivity = activity as MainActivity

        // The button's alert state is the inverse of the activity's threatsCleanAlert flag and is
        // reapplied on every view creation.
        Helper.setSelectedAlert(requireView().findViewById<Button>(R.id.bt_clean),
                                      !(activity as MainActivity).threatsCleanAlert)


        requireView().findViewById<Button>(R.id.bt_clean)
            .setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    Helper.setSelectedAlert(requireView().findViewById<Button>(R.id.bt_clean), true)
                    // Stored in epoch milliseconds before navigating away.
                    Constants.appData.lastThreatScanning = System.currentTimeMillis()

                    mainActivity?.tabLayoutSetTabs(4)

                    Helper.openFragment(mainActivity!!,
                                        mainActivity!!.searchThreatsFragment,
                                        true, false)
                }
            })

    }


    fun accentAnimation(start: Boolean){
        // requireView throws if called before the view exists or after it is destroyed.
        if(requireView().findViewById<Button>(R.id.bt_clean) == null) return

        // Only animate the button while it is not selected
        if (start && !requireView().findViewById<Button>(R.id.bt_clean).isSelected){
            Helper.setAccentAnimationScale(requireView().findViewById<Button>(R.id.bt_clean), 0.9f)
        } else {
            // Stopping an unstarted animation is harmless.
            requireView().findViewById<Button>(R.id.bt_clean).animate().cancel()
        }
    }


}
