/*
 * Runs a long-lived Android service that keeps a foreground notification showing a boost percent,
 * a temperature and alert icons, and that asks DialogOverlayObserver to show dialogs in response
 * to system events. onCreate posts the notification first, then registers the receiver, builds the
 * overlay and schedules two repeating alarms through Helper. onStartCommand restarts app-removal
 * polling and then either toggles the torch or passes the intent to the overlay. Screen on/off
 * broadcasts start and stop a Timer that compares the installed package set and restarts the
 * service with ACTION_SHOW_DIALOG_APP_REMOVE when a package disappears. Battery broadcasts refresh
 * the notification's temperature and may raise a low-battery or overheat dialog, each gated by a
 * timestamp in Constants.appData.
 */
package com.ixtetia.booster.main.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.ixtetia.booster.main.AfterScanState;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.booster.main.utils.NotificationHelper;
import com.ixtetia.booster.main.utils.Pref;
import com.ixtetia.booster.main.view.DialogOverlayObserver;
import com.ixtetia.pro.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class ObserverService extends Service {

    /**
     * Used as start-command actions and as broadcast actions; only
     * ACTION_UPDATE_FOREGROUND_NOTIFICATION and ACTION_DIALOG_CANCEL are added to the receiver's
     * filter, so the others arrive through startService intents.
     */
    public static final String ACTION_UPDATE_FOREGROUND_NOTIFICATION = "ACTION_UPDATE_FOREGROUND_NOTIFICATION";
    public static final String ACTION_SHOW_DIALOG_APP_REMOVE = "ACTION_SHOW_DIALOG_APP_REMOVE";
    public static final String ACTION_SHOW_DIALOG_OVERHEAT_CPU = "ACTION_SHOW_DIALOG_OVERHEAT_CPU";
    public static final String ACTION_SHOW_DIALOG_DETECTED_SLOWING_CHARGING_SPEED = "ACTION_SHOW_DIALOG_DETECTED_SLOWING_CHARGING_SPEED";
    public static final String ACTION_SHOW_DIALOG_THREAT_SCANNING = "ACTION_SHOW_DIALOG_THREAT_SCANNING";
    public static final String ACTION_SHOW_DIALOG_CLEAN = "ACTION_SHOW_DIALOG_CLEAN";
    public static final String ACTION_FLASH_LIGHT = "ACTION_FLASH_LIGHT";
    public static final String ACTION_DIALOG_CANCEL = "ACTION_DIALOG_CANCEL";
    private Context context;
    /**
     * Replaced on each start of polling and cancelled on screen off and in onDestroy.
     */
    private Timer timerObserver;
    DialogOverlayObserver dialogOverlay;
    NotificationHelper notificationHelper;
    /**
     * Flipped only after Helper.torch is called with the negated value, so it mirrors the torch
     * only while nothing else switches it.
     */
    Boolean IS_FLASH_LIGHT = false;
    /**
     * Starts empty, so the first poll sees a different hash, loops over nothing and only records
     * the current packages as the baseline.
     */
    private HashSet<String> prevAppsInstalled = new HashSet<>();
    /**
     * Passed both to NotificationHelper and to startForeground so each update replaces the same
     * notification.
     */
    int FOREGROUND_NOTIFICATION_ID = 911;
    Notification foregroundNotif;
    /**
     * Holds the extras of the last notification update; the battery branch adds cpuTemp to it and
     * merges it onto the incoming intent, so values such as boostPercent from earlier updates are
     * kept.
     */
    Bundle bundleForegroundNotification = new Bundle();

    private String action;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String would throw NullPointerException.
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    LogDebug.Log("ACTION_SCREEN_ON");
                    // Restarting polling cancels any earlier timer first; the overlay is shown
                    // only once the auto-restart alert interval has passed since the stored time.
                    startObserverAppsRemove();
                    if((System.currentTimeMillis() - Constants.appData.lastAutoRestartedAlert) > Constants.intervalAlertAutoRestarted) {
                        dialogOverlay.showDialog(intent);
                    }

                    break;
                case Intent.ACTION_SCREEN_OFF:
                    LogDebug.Log("ACTION_SCREEN_OFF");
                    stopObserverAppsRemove();
                    break;

                case Intent.ACTION_POWER_CONNECTED:
                    LogDebug.Log("ACTION_POWER_CONNECTED");
                    dialogOverlay.showDialog(intent);
                    break;

                case Intent.ACTION_BATTERY_CHANGED:
                    // The map is read by the keys "plugged", "level" and "temperature"; unboxing
                    // into int throws if a key is absent.
                    HashMap<String, Integer> batteryData = Helper.getBatteryData(context, intent);
                    int plugged = batteryData.get("plugged");
                    int batteryLevel = batteryData.get("level");
                    int cpuTemperature = batteryData.get("temperature");

                    LogDebug.Log("ACTION_BATTERY_CHANGED plugged: " + plugged);
                    LogDebug.Log("ACTION_BATTERY_CHANGED level: " + batteryLevel);
                    LogDebug.Log("ACTION_BATTERY_CHANGED temperature: " + cpuTemperature);
                    // The same window as the overheat dialog below.
                    if((System.currentTimeMillis() - Constants.appData.lastCoolingTemperatureCPU) > Constants.intervalAlertOverheatCPU) {
                        // Merged onto the broadcast intent so setForegroundNotification reads the
                        // new temperature together with the kept values.
                        bundleForegroundNotification.putInt("cpuTemp", cpuTemperature);
                        intent.putExtras(bundleForegroundNotification);
                        setForegroundNotification(intent);
                    }
                    // Wireless charging is not excluded. Level -1 means unknown. Low battery takes
                    // precedence over overheat, and at most one dialog is shown per broadcast.
                    if (plugged != BatteryManager.BATTERY_PLUGGED_AC
                            && plugged != BatteryManager.BATTERY_PLUGGED_USB
                            && batteryLevel != -1
                            && batteryLevel < Constants.batteryMinLowLavel
                            && (System.currentTimeMillis() - Constants.appData.lastOptimizationEnergySaving) > Constants.intervalAlertBatteryLow) {
                        // The intent still carries ACTION_BATTERY_CHANGED here; for example,
                        // unplugged at level 15 with batteryMinLowLavel 20 and the interval
                        // elapsed, this branch runs and the overheat check is skipped.
                        dialogOverlay.showDialog(intent);
                    } else if(cpuTemperature > Constants.temperatureOverheatLavel && (System.currentTimeMillis() - Constants.appData.lastCoolingTemperatureCPU) > Constants.intervalAlertOverheatCPU) {
                        // Renaming the action gives the overlay a distinct action for overheat;
                        // the same intent object was already passed to setForegroundNotification
                        // above.
                        intent.setAction(ACTION_SHOW_DIALOG_OVERHEAT_CPU);
                        dialogOverlay.showDialog(intent);
                    }
                    break;

                case ACTION_UPDATE_FOREGROUND_NOTIFICATION:
                    LogDebug.Log("ACTION_UPDATE_FOREGROUND_NOTIFICATION");
                    setForegroundNotification(intent);
                    break;
                case ACTION_DIALOG_CANCEL:
                    // registerReceiver runs before the overlay is created in onCreate, so a
                    // broadcast can arrive while it is still null.
                    if(dialogOverlay != null) {
                        dialogOverlay.dialogCancel();
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogDebug.Log("ObserverService onCreate()");
        // Stored before any other step because the helpers called below read it.
        context = getApplicationContext();
        // Posting the notification first means startForeground runs early in creation; a service
        // started with startForegroundService on Android 8.0+ must call startForeground soon after
        // it starts.
        setForegroundNotification(null);
        registerReceiver();
        dialogOverlay = new DialogOverlayObserver(context);
        // Each alarm restarts this service with its action, which onStartCommand forwards to the
        // overlay.
        startAlarmThreatScanning(context);
        startAlarmClean(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogDebug.Log("ObserverService onStartCommand() startId: " + startId);
        // Every start command restarts polling, even with the screen off, and the 20 second delay
        // begins again.
        startObserverAppsRemove();
        if (intent != null) {
            action = intent.getAction();
            LogDebug.Log("ObserverService onStartCommand() action: " + action);
            if (ACTION_FLASH_LIGHT.equals(action)) {
                Helper.torch(context, null, !IS_FLASH_LIGHT);
                IS_FLASH_LIGHT = !IS_FLASH_LIGHT;
            } else {
                dialogOverlay.showDialog(intent);
            }
        }
        // START_STICKY lets the system recreate the service after it is killed; the restart intent
        // may then be null, which is handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the timer is cancelled, so no broadcast can restart
        // polling afterwards.
        unregisterReceiver();
        stopObserverAppsRemove();
    }

    /**
     * Call service from background.
     */
    public static void startService(Context context, String action) {
        Intent intent = new Intent(context, ObserverService.class);
        intent.setAction(action);
        // On Android 8.0+ a plain startService from an app in the background can be refused with
        // IllegalStateException.
        context.startService(intent);
    }

    /**
     * Call service from background.
     */
    public static void startService(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(context, ObserverService.class);
        intent.setAction(action);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Call service from foreground.
     */
    public static void startForegroundService(Context context, String action) {
        Intent intent = new Intent(context, ObserverService.class);
        intent.setAction(action);
        // startForegroundService exists only from Android 8.0 (API 26); older versions fall back
        // to startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void unregisterReceiver() {
        try {
            // Exceptions are swallowed, such as the IllegalArgumentException thrown when the
            // receiver is not registered.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(ACTION_UPDATE_FOREGROUND_NOTIFICATION);
        intentFilter.addAction(ACTION_DIALOG_CANCEL);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void stopObserverAppsRemove() {
        LogDebug.Log("stopObserver()");
        if (timerObserver != null) timerObserver.cancel();
    }

    private void startObserverAppsRemove() {
        // A cancelled Timer cannot be rescheduled, so the old one is cancelled and a new one
        // created; repeated starts never leave two timers running.
        stopObserverAppsRemove();
        LogDebug.Log("startObserver()");
        timerObserver = new Timer();
        // The task runs on the Timer's own thread, first after 20 000 ms and then every 5 000 ms;
        // a removal sends a start command that reaches onStartCommand and the overlay.
        timerObserver.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAppRemove()) {
                    startService(context, ACTION_SHOW_DIALOG_APP_REMOVE);
                }
            }
        }, 20_000, 5_000);
    }

    private Boolean isAppRemove() {
        Boolean isRemove = false;
        HashSet<String> newAppsInstalled = Helper.getAppsPackageNameInstalled(context);
        // Equal sets always have equal hashes, so an unchanged package list skips the scan and the
        // preference write.
        if (prevAppsInstalled.hashCode() != newAppsInstalled.hashCode()) {
            // Only removals count: after an install the hash changes but every earlier package is
            // still present, so isRemove stays false while the baseline is updated.
            for (String app : prevAppsInstalled) {
                if (!newAppsInstalled.contains(app)) {
                    isRemove = true;
                    break;
                }
            }
            // The new set becomes the baseline both in preferences and in memory, so the next poll
            // compares against it.
            Pref.putAppsInstalled(context, newAppsInstalled);
            prevAppsInstalled = newAppsInstalled;
        }
        LogDebug.Log("isAppRemove: " + isRemove);
        return isRemove;
    }

    private void setForegroundNotification(Intent intent) {
        // A null intent, as from onCreate, or one without extras resets to an empty bundle, so
        // both values below fall back to Constants.appData.
        if(intent == null || intent.getExtras() == null) {
            bundleForegroundNotification = new Bundle();
        } else {
            bundleForegroundNotification = intent.getExtras();
        }
        // For example, extras holding only cpuTemp 42 show "42°C" and take the boost percent from
        // Constants.appData.boostPercent.
        int boostPercent = bundleForegroundNotification.getInt("boostPercent", Constants.appData.boostPercent);
        int cpuTemp = bundleForegroundNotification.getInt("cpuTemp", Constants.appData.cpuTemp);
        // The helper and notification are built once; later calls only change the RemoteViews and
        // post again.
        if(foregroundNotif == null) {
            Intent boostIntent = new Intent(this, MainActivity.class);
            boostIntent.setType(NotificationHelper.TYPE_ACTIVITY);
            // The four activity intents differ by TYPE_SCAN (0 boost, 1 battery, 2 cpu, 3 clean)
            // and carry the layout view ID they belong to under KEY_VIEW_ID_SET_ON_CLICK.
            boostIntent.putExtra("TYPE_SCAN", 0);
            boostIntent.putExtra(NotificationHelper.KEY_VIEW_ID_SET_ON_CLICK, R.id.item_boost);

            Intent batteryIntent = new Intent(this, MainActivity.class);
            batteryIntent.setType(NotificationHelper.TYPE_ACTIVITY);
            batteryIntent.putExtra("TYPE_SCAN", 1);
            batteryIntent.putExtra(NotificationHelper.KEY_VIEW_ID_SET_ON_CLICK, R.id.item_battery);

            Intent cpuIntent = new Intent(this, MainActivity.class);
            cpuIntent.setType(NotificationHelper.TYPE_ACTIVITY);
            cpuIntent.putExtra("TYPE_SCAN", 2);
            cpuIntent.putExtra(NotificationHelper.KEY_VIEW_ID_SET_ON_CLICK, R.id.item_cpu);

            Intent cleanIntent = new Intent(this, MainActivity.class);
            cleanIntent.setType(NotificationHelper.TYPE_ACTIVITY);
            cleanIntent.putExtra("TYPE_SCAN", 3);
            cleanIntent.putExtra(NotificationHelper.KEY_VIEW_ID_SET_ON_CLICK, R.id.item_clean);

            // Targets this service with ACTION_FLASH_LIGHT, so the tile toggles the torch in
            // onStartCommand instead of opening an activity.
            Intent flashlightIntent = new Intent(this, ObserverService.class);
            flashlightIntent.setType(NotificationHelper.TYPE_SERVICE);
            flashlightIntent.setAction(ACTION_FLASH_LIGHT);
            flashlightIntent.putExtra(NotificationHelper.KEY_VIEW_ID_SET_ON_CLICK, R.id.item_flashlight);
            Intent[] intents = new Intent[]{boostIntent, cpuIntent, cleanIntent, batteryIntent, flashlightIntent};
            notificationHelper = new NotificationHelper(this, R.mipmap.ic_launcher_round, -1, intents, R.layout.layout_foreground_notification, FOREGROUND_NOTIFICATION_ID, false);
            foregroundNotif = notificationHelper.create(false);
        }
        foregroundNotif.contentView.setTextViewText(R.id.tv_boost, boostPercent + "%");
        foregroundNotif.contentView.setTextViewText(R.id.tv_cpuTemp, cpuTemp + "°C");

        if(AfterScanState.INSTANCE.isBoosterAlert()) {
            // INVISIBLE rather than GONE keeps a hidden icon's layout space, so the tiles do not
            // shift when alerts change.
            foregroundNotif.contentView.setViewVisibility(R.id.iv_boost_alert, View.VISIBLE);
        } else {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_boost_alert, View.INVISIBLE);
        }

        if(AfterScanState.INSTANCE.isCpuCoolerAlert()) {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_cpu_alert, View.VISIBLE);
        } else {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_cpu_alert, View.INVISIBLE);
        }

        if(AfterScanState.INSTANCE.isJunkCleanerAlert()) {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_clean_alert, View.VISIBLE);
        } else {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_clean_alert, View.INVISIBLE);
        }

        if(AfterScanState.INSTANCE.isBatterySaverAlert()) {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_battery_alert, View.VISIBLE);
        } else {
            foregroundNotif.contentView.setViewVisibility(R.id.iv_battery_alert, View.INVISIBLE);
        }
        // Calling startForeground again with the same ID replaces the notification on display.
        startForeground(FOREGROUND_NOTIFICATION_ID, foregroundNotif);
    }

    public static void startActivity(Context context, Intent intent, Class activity) {
        if (intent == null) intent = new Intent();
        intent.setClass(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Together with NEW_TASK, CLEAR_TASK clears any existing task before the activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Required when starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startAlarmThreatScanning(Context context) {
        // Helper schedules an alarm that starts this service with the given action at
        // Constants.intervalAlarmThreatScanning.
        Helper.alarmStartService( context, ObserverService.class, Constants.intervalAlarmThreatScanning, ACTION_SHOW_DIALOG_THREAT_SCANNING);
    }

    public static void startAlarmClean(Context context) {
        Helper.alarmStartService( context, ObserverService.class, Constants.intervalAlarmClean,   ACTION_SHOW_DIALOG_CLEAN);
    }

    public static int getBatteryLevel(Context context, Intent intent) {
        // Unboxes the map value as in the receiver, so a missing "level" key throws
        // NullPointerException.
        return Helper.getBatteryData(context, intent).get("level");
    }
    public static int getTemperatureLevel(Context context, Intent intent) {
        return Helper.getBatteryData(context, intent).get("temperature");
    }
}
