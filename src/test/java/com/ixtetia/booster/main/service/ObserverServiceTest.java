/*
 * Robolectric tests for ObserverService, which reacts to battery, power, screen and alarm
 * broadcasts with a foreground notification and overlay dialogs. They also cover
 * NotificationHelper, which builds those notifications. Before each test the shared AppData is
 * replaced, overlays are allowed and the app is marked as running in the background. start() keeps
 * the service controller so later start commands reach the same service, and after each test a
 * screen-off broadcast stops its polling timer. Battery cases go through batteryAlert, which
 * delivers a state while nothing is due, then backdates the saved optimisation times and resends
 * it to see which dialog appears.
 */
package com.ixtetia.booster.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.ixtetia.booster.main.AfterScanState;
import com.ixtetia.booster.main.AlarmReceiver;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.SplashActivity;
import com.ixtetia.booster.main.model.AppData;
import com.ixtetia.booster.main.utils.NotificationHelper;
import com.ixtetia.booster.main.utils.Pref;
import com.ixtetia.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ObserverServiceTest extends AppTest {

    /**
     * One hour in milliseconds, used to age the stored alert and optimisation timestamps.
     */
    private static final long HOUR = 3_600_000L;
    /**
     * Set by start(): tests feed more start commands through it with withIntent, and screenOff
     * uses it to tell whether a service ran at all.
     */
    private ServiceController<ObserverService> controller;

    @Before
    public void overlayAllowedAppInBackground() {
        // A fresh AppData keeps timestamps left by earlier tests from deciding which alerts are
        // due.
        Constants.appData = new AppData();
        ShadowSettings.setCanDrawOverlays(true);
        ((MyApp) app).setIsAppRunningForeground(false);
    }

    /** Starts the service as MyApp does (no action); the sticky battery reaches it on registering. */
    private ObserverService start() {
        // Flags 0 and start id 1; later commands in the same test use start ids 2 and 3.
        controller = Robolectric.buildService(ObserverService.class,
                new Intent(app, ObserverService.class)).create().startCommand(0, 1);
        return controller.get();
    }

    /** Stops the app-removal poller (a real Timer thread) so it outlives no test. */
    @After
    public void screenOff() {
        // Only tests that started the service have a poller to stop, so tests of
        // NotificationHelper alone skip the broadcast.
        if (controller != null) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            advance(50);
        }
    }

    /**
     * Checks that the service's last foreground notification was posted under id 911, then
     * inflates its RemoteViews so the test can find child views and click them.
     */
    private View notificationView(ObserverService service) {
        assertEquals(911, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String info(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString();
    }

    @Test
    public void startsInForegroundWithItsNotificationButtonsAlarmsAndTorch() {
        // Charger booster and junk cleaner get alert time 0, while CPU cooler and battery saver
        // get now. The loop below expects the boost and clean marks visible and the cpu and
        // battery marks invisible, so a feature last alerted at time 0 gets a visible mark.
        AfterScanState.INSTANCE.setChargerBoosterAlertTime(0);
        AfterScanState.INSTANCE.setJunkCleanerAlertTime(0);
        AfterScanState.INSTANCE.setCpuCoolerAlertTime(AfterScanState.INSTANCE.getCurrentTimeMillis());
        AfterScanState.INSTANCE.setBatterySaverAlertTime(AfterScanState.INSTANCE.getCurrentTimeMillis());
        // Android keeps its own copy of a PendingIntent's intent; Robolectric keeps the caller's
        // object and writes a later FLAG_UPDATE_CURRENT's extras into it. A record made first takes
        // those writes here, as the system's copy does.
        PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class).setType("TYPE_ACTIVITY"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Camera "0" gives the flashlight button a torch to switch.
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Clears services started earlier, so getNextStartedService below returns the flashlight
        // intent.
        shadowOf(app).clearStartedServices();

        ObserverService service = start();
        View view = notificationView(service);
        assertEquals("60%", text(view, R.id.tv_boost));
        assertEquals("31°C", text(view, R.id.tv_cpuTemp));
        int[] marks = {R.id.iv_boost_alert, R.id.iv_cpu_alert, R.id.iv_clean_alert, R.id.iv_battery_alert};
        for (int i = 0; i < 4; i++) {
            assertEquals(i % 2 == 0 ? View.VISIBLE : View.INVISIBLE, view.findViewById(marks[i]).getVisibility());
        }

        // Each pair is a notification button and the TYPE_SCAN extra that the main activity must
        // receive. Battery maps to 1 and cpu to 2, which is not the order the buttons are listed
        // in.
        int[][] buttons = {{R.id.item_boost, 0}, {R.id.item_cpu, 2}, {R.id.item_clean, 3}, {R.id.item_battery, 1}};
        for (int[] button : buttons) {
            view.findViewById(button[0]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(button[1], opened.getIntExtra("TYPE_SCAN", -1));
        }
        // Each flashlight tap starts the service with ACTION_FLASH_LIGHT, and the test hands that
        // intent back as a start command. The first tap turns the torch on and the second turns it
        // off.
        for (boolean torch : new boolean[]{true, false}) {
            view.findViewById(R.id.item_flashlight).performClick();
            Intent flash = shadowOf(app).getNextStartedService();
            assertEquals(ObserverService.ACTION_FLASH_LIGHT, flash.getAction());
            controller.withIntent(flash).startCommand(0, 2);
            assertEquals(torch, shadowOf(camera).getTorchMode("0"));
        }

        // The extras replace the two numbers, and the notification is posted again under id 911
        // with 85% and 36°C.
        app.sendBroadcast(new Intent(ObserverService.ACTION_UPDATE_FOREGROUND_NOTIFICATION)
                .putExtra("boostPercent", 85).putExtra("cpuTemp", 36));
        advance(50);
        view = notificationView(service);
        assertEquals("85%", text(view, R.id.tv_boost));
        assertEquals("36°C", text(view, R.id.tv_cpuTemp));
    }

    /** The overlay dialog a battery broadcast shows (its info text), or null. */
    private String batteryAlert(int level, int temperature, int plugged, long sinceSaving, long sinceCooling) {
        AppData data = Constants.appData;
        long now = System.currentTimeMillis();
        // The sticky intent is the phone's state; it reaches the receiver while nothing is due.
        data.lastOptimizationEnergySaving = data.lastCoolingTemperatureCPU = now;
        // Per the comment above, backdating the optimisation times only after this delivery means
        // only the resent broadcast can find an alert due. sinceSaving and sinceCooling give how
        // long ago each optimisation ran.
        Intent state = battery(level, temperature, plugged);
        advance(50);
        data.lastOptimizationEnergySaving = now - sinceSaving;
        data.lastCoolingTemperatureCPU = now - sinceCooling;
        // Each receiver gets its own copy of a broadcast on Android.
        app.sendBroadcast(new Intent(state));
        advance(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog at all, or one that an earlier case already cancelled, both count as no alert.
        if (dialog == null || !dialog.isShowing()) return null;
        String info = info(dialog);
        // Cancelling here means the next case's isShowing check sees only a dialog that its own
        // broadcast raised.
        dialog.cancel();
        return info;
    }

    @Test
    public void batteryChangedChoosesLowBatteryOrOverheatByItsRules() {
        start();
        String low = app.getString(R.string.alert_battery_low, "20%");
        // 20% at 31.2°, unplugged, with saving three hours back, raises the low-battery alert.
        assertEquals(low, batteryAlert(20, 312, 0, 3 * HOUR, 5 * HOUR));
        // Low battery wins over overheat; wireless charging is not excluded.
        assertEquals(low, batteryAlert(20, 400, BatteryManager.BATTERY_PLUGGED_WIRELESS, 3 * HOUR, 5 * HOUR));
        // AC charging rules out the low-battery alert, so 400 tenths, 40°, raises the CPU
        // temperature alert instead.
        assertEquals(app.getString(R.string.alert_CPU_temperature_info, "40\u00b0\u0421"),
                batteryAlert(20, 400, BatteryManager.BATTERY_PLUGGED_AC, 3 * HOUR, 5 * HOUR));
        // 345 tenths rounds to 35 and raises the overheat alert even though saving ran only an
        // hour ago.
        assertEquals(app.getString(R.string.alert_CPU_temperature_info, "35\u00b0\u0421"),
                batteryAlert(34, 345, 0, HOUR, 5 * HOUR));
        // USB charging rules out the low-battery alert, and 31° raises no overheat alert.
        assertNull(batteryAlert(20, 312, BatteryManager.BATTERY_PLUGGED_USB, 3 * HOUR, 5 * HOUR));
        // At 35%, with cooling only three hours back, 40° raises nothing, although five hours back
        // it did.
        assertNull(batteryAlert(35, 400, 0, 3 * HOUR, 3 * HOUR));
        // 344 tenths rounds to 34, under the 35 that alerted above, and with saving one hour back
        // 20% raises nothing either.
        assertNull(batteryAlert(20, 344, 0, HOUR, 5 * HOUR));
        // A level of -1, which is what a missing extra reads as, raises no alert.
        assertNull(batteryAlert(-1, 312, 0, 3 * HOUR, 5 * HOUR));
    }

    @Test
    public void powerScreenAndAlarmIntentsShowTheirDialogs() throws Exception {
        // before and after bracket the service start so the alarm trigger times can be checked
        // against 24 and 72 hours from it.
        long before = System.currentTimeMillis();
        ObserverService service = start();
        long after = System.currentTimeMillis();
        // Power connected first shows a progress view, then after about 3.5 s the slowing-charging
        // text. Its start button opens the main screen with TYPE_SCAN 0.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        advance(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.progressCornerRadius));
        advance(3500);
        assertEquals(app.getString(R.string.alert_detected_slowing_charging_speed), info(dialog));
        dialog.findViewById(R.id.bt_start).performClick();
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("TYPE_SCAN", -1));

        // Five hours since the last auto-restarted alert is too soon for screen-on to show it,
        // while seven hours is enough. The same dialog object is then shown again with the new
        // text.
        Constants.appData.lastAutoRestartedAlert = System.currentTimeMillis() - 5 * HOUR;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        advance(50);
        assertFalse(dialog.isShowing());
        Constants.appData.lastAutoRestartedAlert = System.currentTimeMillis() - 7 * HOUR;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        advance(50);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.alert_auto_restarted_info), info(dialog));
        dialog.cancel();

        // The 24 h and 72 h alarms' intents reach onStartCommand and show the two reminders.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Starting the service schedules exactly two alarms, one for each reminder.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // The loop runs over a copy so that start commands handling alarm intents can change the
        // alarm list without breaking the iteration.
        for (ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            boolean clean = intent.getAction().equals(ObserverService.ACTION_SHOW_DIALOG_CLEAN);
            long due = (clean ? 72 : 24) * HOUR;
            assertTrue(alarm.triggerAtTime >= before + due && alarm.triggerAtTime <= after + due);
            controller.withIntent(intent).startCommand(0, 3);
            assertEquals(app.getString(clean ? R.string.alert_clean_info : R.string.alert_threat_info,
                    "100 days"), info(dialog));
        }

        // Screen off ends the poller: its cancelled timer takes no more tasks.
        Field timer = ObserverService.class.getDeclaredField("timerObserver");
        timer.setAccessible(true);
        Timer poller = (Timer) timer.get(service);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        advance(50);
        try {
            // A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
            // fail means screen-off left the poller running.
            poller.schedule(new TimerTask() { public void run() { } }, 1);
            fail("poller still running");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Adds a package to the shadow package manager so the next poll sees it installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void appRemovalPollReportsOnlyARemoval() throws Exception {
        ObserverService service = start();
        // isAppRemove is private, so the test calls it by reflection instead of waiting for the
        // poller timer. The sequence below expects the first poll to save the installed list and
        // report false, and an added app to be saved but not reported. It expects a deleted app to
        // report true once and be dropped from the saved list.
        Method poll = ObserverService.class.getDeclaredMethod("isAppRemove");
        poll.setAccessible(true);
        install("com.example.other");

        assertFalse((Boolean) poll.invoke(service));
        assertTrue(Pref.getAppsInstalled(app).contains("com.example.other"));
        install("com.example.added");
        assertFalse((Boolean) poll.invoke(service));
        assertTrue(Pref.getAppsInstalled(app).contains("com.example.added"));
        assertFalse((Boolean) poll.invoke(service));
        shadowOf(app.getPackageManager()).deletePackage("com.example.other");
        assertTrue((Boolean) poll.invoke(service));
        assertFalse(Pref.getAppsInstalled(app).contains("com.example.other"));
        assertFalse((Boolean) poll.invoke(service));
    }

    /**
     * The type decides how NotificationHelper wraps the intent, and KEY_BUTTON_TEXT carries the
     * button label.
     */
    private Intent button(Class<?> target, String type, String text) {
        return new Intent(app, target).setType(type).putExtra(NotificationHelper.KEY_BUTTON_TEXT, text);
    }

    @Test
    public void intentTypeChoosesActivityServiceOrBroadcastAndUntitledOnesBecomeTheTap() {
        // Five intents: an untyped one with a label, a service, a broadcast, one of an unknown
        // type, and a typed activity with no label.
        Intent[] intents = {
                button(MainActivity.class, null, "Open"),
                button(ObserverService.class, NotificationHelper.TYPE_SERVICE, "Run"),
                button(AlarmReceiver.class, NotificationHelper.TYPE_BROADCAST, "Remind"),
                button(SplashActivity.class, "TYPE_OTHER", "Nothing"),
                new Intent(app, SplashActivity.class).setType(NotificationHelper.TYPE_ACTIVITY),
        };
        Notification notification = new NotificationHelper(app, R.mipmap.ic_launcher_round, -1, intents,
                0, 7, false).create(true);

        // Three actions: the untyped intent becomes an activity action, and "TYPE_OTHER" gets no
        // button.
        assertEquals(3, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
        assertTrue(shadowOf(notification.actions[0].actionIntent).isActivityIntent());
        assertTrue(shadowOf(notification.actions[1].actionIntent).isServiceIntent());
        assertTrue(shadowOf(notification.actions[2].actionIntent).isBroadcastIntent());
        // The typed intent with no label becomes the notification's tap target.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification was posted under the id 7 passed to the constructor.
        assertSame(notification, shadowOf(manager).getNotification(7));
    }

    @Test
    public void typedIntentWithoutAClickViewStaysTheTapOfALaidOutNotification() throws Exception {
        Intent open = new Intent(app, MainActivity.class).setType(NotificationHelper.TYPE_ACTIVITY);
        // With a layout that has no click view for this intent, the intent still ends up as the
        // tap target, and sending it opens the main screen.
        Notification notification = new NotificationHelper(app, R.mipmap.ic_launcher_round, -1, open,
                R.layout.layout_foreground_notification, 8, false).create(false);
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
