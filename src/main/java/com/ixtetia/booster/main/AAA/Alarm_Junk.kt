/*
 * On each broadcast, stores "1" under the key "junk" in preferences and posts true to a
 * process-wide LiveData, so any observer in the app can react.
 */
package com.ixtetia.booster.main.AAA

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.ixtetia.booster.main.utils.PreferencesProvider

class Alarm_Junk : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {
        PreferencesProvider.getInstance().edit().putString("junk", "1").apply()
        try {
            needToCheck.postValue(true)
        } catch (e:Exception){}
    }

    companion object{
        val needToCheck = MutableLiveData<Boolean>()
    }
}
