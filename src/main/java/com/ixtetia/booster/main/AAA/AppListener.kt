/*
 * Reacts to package broadcasts by taking the package name from the intent data. For any package
 * other than this app, it looks up that app's label and shows it, followed by a string resource,
 * in a long custom toast near the vertical center.
 */
package com.ixtetia.booster.main.AAA

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.ixtetia.booster.main.utils.LogDebug
import com.ixtetia.pro.R

class AppListener : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {
        val uri =
            intent.data
        // For a package: URI the scheme-specific part is the bare package name; the !! throws if
        // the intent carries no data.
        val installedPackageName =
            uri!!.encodedSchemeSpecificPart
        LogDebug.Log("AppListener onReceive() action: " + intent.action)
        LogDebug.Log("AppListener onReceive() installedPackageName: $installedPackageName")
        if (installedPackageName != context.packageName) {
            val appContext = context.applicationContext
            val pm = appContext.packageManager
            // If the package cannot be found, for instance because it was removed before the
            // lookup, the stack trace is printed and no toast appears.
            try {
                val ai =
                    pm.getApplicationInfo(installedPackageName, PackageManager.GET_META_DATA)
                val appName = pm.getApplicationLabel(ai) as String
                val viewToast =
                    LayoutInflater.from(context).inflate(R.layout.my_toast, null)
                val textView = viewToast.findViewById<TextView>(R.id.textView1)
                textView.text = appName + context.getString(R.string.is_optimised_by)
                val myToast = Toast(context)
                // The toast is centered vertically and moved 120 pixels down the y axis.
                myToast.setGravity(Gravity.CENTER_VERTICAL, 0, 120)
                myToast.duration = Toast.LENGTH_LONG
                myToast.view = viewToast
                myToast.show()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
