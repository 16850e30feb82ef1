/*
 * Starts ObserverService as a foreground service with null data for every broadcast received; the
 * action is logged but never checked.
 */
package com.ixtetia.booster.main.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetia.booster.main.service.ObserverService;
import com.ixtetia.booster.main.utils.LogDebug;

public class BootCompletedReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        LogDebug.Log("BootCompletedReceiver Action:" + intent.getAction());
        ObserverService.startForegroundService(context, null);

    }
}
