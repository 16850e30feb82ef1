/*
 * Covers the battery saver screen inside MainActivity, opened through TYPE_SCAN 1, with AppTest's
 * battery at 76% and 31.2 degrees. One test applies Ultra mode and follows its settings dialog to
 * the scan status screen. Another denies the write-settings app op and checks that the mode stays
 * off while the permission hint opens. A third drives the time estimate through battery broadcasts
 * and the stored "mode" string.
 */
package com.ixtetia.booster.main.Volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.OverLayActivity;
import com.ixtetia.booster.main.activity.ScanStatusActivity;
import com.ixtetia.booster.main.utils.PreferencesProvider;
import com.ixtetia.booster.main.view.CustomButton;
import com.ixtetia.booster.main.view.CustomItem;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BatterySaverFragTest extends AppTest {

    @Test
    public void ultraModeAppliesSettingsShowsItsListThenScanStatus() {
        // Bluetooth and Wi-Fi start off so the mode's effect of turning them on can be seen.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        MainActivity main = open();
        // 76% comes from the sticky battery broadcast AppTest sends.
        assertEquals("76%", text(main, R.id.tv_energy_value));
        assertEquals("14h 15m", text(main, R.id.battery_work_time));

        // callOnClick taps from off, whatever the demo lit last.
        main.findViewById(R.id.customButton_UltraMode).callOnClick();
        assertTrue(((CustomButton) main.findViewById(R.id.customButton_UltraMode)).isActivate());
        assertTrue(bluetooth.isEnabled());
        assertTrue(wifi.isWifiEnabled());
        // Ultra mode writes brightness 30 to the system settings.
        assertEquals(30, Settings.System.getInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The applied mode is stored as 1 under BatterySaver_Mode.
        assertEquals(1, PreferencesProvider.INSTANCE.getInstance().getInt("BatterySaver_Mode", -1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) dialog.findViewById(R.id.tv_message).getParent();
        // The dialog's list is the last child of the view that holds the message; its first item
        // shows the brightness value applied above.
        ViewGroup list = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("30", ((CustomItem) list.getChildAt(0)).getValue());

        // After this time the dialog has closed and the scan status screen has been started.
        advance(6100);
        assertFalse(dialog.isShowing());
        assertTrue(started(main, ScanStatusActivity.class) != null);
        // The estimate follows the stored mode: Ultra at 40 %.
        battery(40, 312, 0);
        advance(100);
        // The stored mode and level 40 give the new estimate.
        assertEquals("9h 20m", text(main, R.id.battery_work_time));
    }

    @Test
    public void withoutWriteSettingsTheModeTurnsOffAndTheHintShows() {
        // Denies write settings through the app op, so the mode cannot be applied.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = open();

        main.findViewById(R.id.customButton_NormalMode).callOnClick();
        assertFalse(((CustomButton) main.findViewById(R.id.customButton_NormalMode)).isActivate());
        // A refused mode leaves no stored BatterySaver_Mode.
        assertFalse(PreferencesProvider.INSTANCE.getInstance().contains("BatterySaver_Mode"));
        Intent hint = started(main, OverLayActivity.class);
        // The hint activity is started with the write-settings action.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, hint.getAction());

        Robolectric.buildActivity(OverLayActivity.class, hint).setup().get();
        // Gives the hint activity time to show its bottom sheet.
        advance(600);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertTrue(((TextView) sheet.findViewById(R.id.tv_title)).getText().toString().contains(main.getString(R.string.app_name)));
    }

    @Test
    public void timeBandsFollowLevelAndMode() {
        MainActivity main = open();
        // In mode "0", level 5 gives 15 minutes and level 6 gives 30, so a band boundary lies
        // between them.
        assertEquals("0h 15m", estimate(main, "0", 5));
        assertEquals("0h 30m", estimate(main, "0", 6));
        assertEquals("30h 00m", estimate(main, "1", 100));
        // Levels above 100 and Extreme ("2") leave the estimate as it was.
        assertEquals("30h 00m", estimate(main, "1", 101));
        assertEquals("30h 00m", estimate(main, "2", 50));
    }

    /**
     * Writes the "mode" string key, then sends a broadcast at the given level and 30.0 degrees so
     * the screen recomputes; returns the estimate shown after 50 ms.
     */
    private String estimate(MainActivity main, String mode, int level) {
        PreferencesProvider.INSTANCE.getInstance().edit().putString("mode", mode).commit();
        battery(level, 300, 0);
        advance(50);
        return text(main, R.id.battery_work_time);
    }

    private MainActivity open() {
        // TYPE_SCAN 1 maps to tab 1, so the battery saver screen is selected at creation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TYPE_SCAN", 1)).setup().get();
        // Lets the fragment resume and its demo run before the test reads the screen.
        advance(500);
        return main;
    }

    /**
     * Skips started intents with no component or another class; returns null when none matches.
     */
    private static Intent started(MainActivity main, Class<?> activity) {
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && (next.getComponent() == null
                || !activity.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
