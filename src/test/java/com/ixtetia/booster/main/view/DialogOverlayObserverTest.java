/*
 * Robolectric tests for the alert dialogs that DialogOverlayObserver shows for intent actions, for
 * the OverLayActivity that hosts them, and for one progress view's text size. Each test works on
 * shared state (Constants.appData, the overlay permission and the app's foreground flag), which
 * the set-up method resets before every test. The show helper hands an action to the observer and
 * returns the dialog it put up. A button on that dialog is then clicked, and openedType reads the
 * activity the click started. Started activities are taken from a queue one at a time, so every
 * click that starts one needs its own read right after it.
 */
package com.ixtetia.booster.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.OverLayActivity;
import com.ixtetia.booster.main.model.AppData;
import com.ixtetia.booster.main.service.ObserverService;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

public class DialogOverlayObserverTest extends AppTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final long HOUR = 3_600_000L;
    private DialogOverlayObserver observer;

    /**
     * Fresh data, overlay permission granted and app in the background: the first test shows that
     * dialogs appear only under these conditions.
     */
    @Before
    public void overlayAllowedAppInBackground() {
        Constants.appData = new AppData();
        ShadowSettings.setCanDrawOverlays(true);
        ((MyApp) app).setIsAppRunningForeground(false);
        // As ObserverService makes it.
        observer = new DialogOverlayObserver(app.getApplicationContext());
    }

    /** Shows the dialog of an action and returns it, or null when none is showing. */
    private Dialog show(String action) {
        observer.showDialog(new Intent(action));
        advance(50);
        // The latest dialog may be an earlier one that is already dismissed, so only a dialog that
        // is still showing counts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String info(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString();
    }

    private int openedType() {
        // Fails if the click started no activity or a different one; the -1 default stands for an
        // intent without TYPE_SCAN.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getIntExtra("TYPE_SCAN", -1);
    }

    @Test
    public void eachDialogShowsItsFiguresAndStartOpensMainWithItsType() {
        // Only with the overlay permission and while the app is not in front.
        ShadowSettings.setCanDrawOverlays(false);
        // Without the overlay permission nothing is shown.
        assertNull(show(ObserverService.ACTION_SHOW_DIALOG_CLEAN));
        ShadowSettings.setCanDrawOverlays(true);
        ((MyApp) app).setIsAppRunningForeground(true);
        // With the permission but the app in front, nothing is shown either.
        assertNull(show(ObserverService.ACTION_SHOW_DIALOG_CLEAN));
        ((MyApp) app).setIsAppRunningForeground(false);

        long now = System.currentTimeMillis();
        // 36 hours must read as "2 days", and 72 hours plus one minute as "3 days", so the extra
        // minute does not push the count to 4.
        Constants.appData.lastThreatScanning = now - 36 * HOUR;
        Constants.appData.lastClean = now - 72 * HOUR - 60_000;
        // Each row holds the action, the message resource, its format argument and the TYPE_SCAN
        // that start must open MainActivity with.
        Object[][] dialogs = {
                {ObserverService.ACTION_SHOW_DIALOG_THREAT_SCANNING, R.string.alert_threat_info, "2 days", 4},
                {ObserverService.ACTION_SHOW_DIALOG_CLEAN, R.string.alert_clean_info, "3 days", 3},
                {Intent.ACTION_BATTERY_CHANGED, R.string.alert_battery_low, "76%", 1},
                {ObserverService.ACTION_SHOW_DIALOG_OVERHEAT_CPU, R.string.alert_CPU_temperature_info, "31\u00b0\u0421", 2},
                {Intent.ACTION_SCREEN_ON, R.string.alert_auto_restarted_info, null, 3},
        };
        for (Object[] expected : dialogs) {
            Dialog dialog = show((String) expected[0]);
            // Formatting the resource with the row's argument gives the exact text tv_info must
            // show.
            assertEquals(app.getString((Integer) expected[1], expected[2]), info(dialog));
            dialog.findViewById(R.id.bt_start).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(expected[3], openedType());
        }

        Dialog removed = show(ObserverService.ACTION_SHOW_DIALOG_APP_REMOVE);
        // The pattern accepts 10 to 49 MB ([1-4] then a digit) or exactly 50 MB; the assertion
        // message is the shown text.
        assertTrue(info(removed), info(removed).matches("([1-4]\\d|50) MB of leftover files .*"));
        removed.findViewById(R.id.bt_clean_now).performClick();
        assertFalse(removed.isShowing());
        assertEquals(3, openedType());
    }

    @Test
    public void closeAndStartKeepTheirBookkeeping() {
        // Close records when the battery, overheat and auto-restart alerts were dismissed; start
        // records only the auto-restart one (and goes on as 3).
        String[] timed = {Intent.ACTION_BATTERY_CHANGED, ObserverService.ACTION_SHOW_DIALOG_OVERHEAT_CPU,
                Intent.ACTION_SCREEN_ON};
        // Close is checked first, then start, each on its own new AppData, so timestamps from the
        // first pass can't satisfy the second.
        for (int button : new int[]{R.id.iv_close, R.id.bt_start}) {
            AppData data = Constants.appData = new AppData();
            for (int i = 0; i < timed.length; i++) {
                show(timed[i]).findViewById(button).performClick();
                Intent opened = shadowOf(app).getNextStartedActivity();
                // Close never starts an activity; start opens types 1, 2 and 3 in the order of
                // timed.
                assertEquals(button == R.id.iv_close ? -1 : i + 1,
                        opened == null ? -1 : opened.getIntExtra("TYPE_SCAN", -1));
            }
            // Timestamps are compared to now within 5 s; after start, the battery and overheat
            // times must stay 0.
            long recorded = button == R.id.iv_close ? System.currentTimeMillis() : 0;
            assertEquals(recorded, data.lastOptimizationEnergySaving, 5_000);
            assertEquals(recorded, data.lastCoolingTemperatureCPU, 5_000);
            assertEquals(System.currentTimeMillis(), data.lastAutoRestartedAlert, 5_000);
        }

        // Closing the threat and clean reminders sets their alarms again (24 h and 72 h).
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        String[] reminders = {ObserverService.ACTION_SHOW_DIALOG_THREAT_SCANNING, ObserverService.ACTION_SHOW_DIALOG_CLEAN};
        for (String action : reminders) {
            Dialog dialog = show(action);
            // Calling the helper with 0 for both reminders must leave no alarm scheduled, so the
            // alarm found after closing can only come from the close.
            for (String reminder : reminders) Helper.alarmStartService(app, ObserverService.class, 0, reminder);
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
            dialog.findViewById(R.id.iv_close).performClick();
            // The next alarm's pending intent must carry the same action as the closed reminder.
            assertEquals(action, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
        }
    }

    /** OverLayActivity, started as BatterySaverFrag (write settings) or below O the observer starts it. */
    private OverLayActivity open(String action) {
        // setup() takes the activity through create, start and resume, so it handles its intent
        // action before the test reads the dialog.
        return Robolectric.buildActivity(OverLayActivity.class,
                new Intent(app, OverLayActivity.class).setAction(action)).setup().get();
    }

    @Test
    public void writeSettingsSheetNamesTheAppAndClosesOnCancelOrAfterTheHand() {
        OverLayActivity overlay = open(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The sheet is looked for only after 600 ms have passed.
        advance(600);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals("Allow Phone Booster to modify system settings",
                ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        sheet.findViewById(R.id.bt_cancel).performClick();
        advance(50);
        assertTrue(overlay.isFinishing());

        // Left alone, the hand makes four passes (about 7 s) and the sheet closes the task.
        overlay = open(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        advance(600);
        sheet = ShadowDialog.getLatestDialog();
        // An alpha below 1 shows the hand animation is already running.
        assertTrue(sheet.findViewById(R.id.iv_touch).getAlpha() < 1f);
        // At 6.6 s the task is still open; by 8.1 s the sheet is gone and the activity is
        // finishing, so the close lands between the two.
        advance(6000);
        assertFalse(overlay.isFinishing());
        advance(1500);
        assertFalse(sheet.isShowing());
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void hostsTheDialogOfItsIntentAndClosesOnBroadcastOrCancel() {
        // With the fresh AppData from set-up, the clean message must read "100 days".
        OverLayActivity overlay = open(ObserverService.ACTION_SHOW_DIALOG_CLEAN);
        advance(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_clean_info, "100 days"),
                ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        dialog.findViewById(R.id.iv_close).performClick();
        assertTrue(overlay.isFinishing());

        overlay = open(ObserverService.ACTION_SHOW_DIALOG_CLEAN);
        advance(50);
        assertFalse(overlay.isFinishing());
        // A broadcast whose action is the simple class name, "OverLayActivity", must finish the
        // open activity.
        app.sendBroadcast(new Intent(OverLayActivity.class.getSimpleName()));
        advance(50);
        assertTrue(overlay.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void chargingProgressTakesItsPercentTextSizeInPixels() {
        // At xhdpi one dp is two pixels, so 20dp must come out as a 40 px text size, within 0.5.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.pcr_text_size, "20dp").build();
        ProgressCornerRadius progress = new ProgressCornerRadius(app, attrs);
        assertEquals(40f, ((TextView) progress.findViewById(R.id.tv_progress_percent)).getTextSize(), 0.5f);
    }
}
