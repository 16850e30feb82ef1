/*
 * Runs the booster tab on MainActivity end to end. An extra installed package gives optimize
 * something to stop. The RAM and battery donuts are read before and after the boost. A second tap
 * must bring up the already-optimized toast. The preference and AfterScanState effects are checked
 * right after the first tap, before any time passes.
 */
package com.ixtetia.booster.main.Volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ixtetia.booster.main.AfterScanState;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.ScanStatusActivity;
import com.ixtetia.booster.main.utils.PreferencesProvider;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhoneBoosterFragTest extends AppTest {

    @Test
    public void optimizeKillsBackgroundAppsShowsBoostThenScanStatus() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // Zeroing the alert time lets the check after the tap show that optimize set it.
        AfterScanState.INSTANCE.setChargerBoosterAlertTime(0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the donuts settle on the values read below.
        advance(3000);
        // 2560 of 4096 MB used, battery at 31.2 degrees.
        assertEquals("62%", value(main, R.id.decoViewRam));
        assertEquals("31°", value(main, R.id.decoViewProcessor));

        main.findViewById(R.id.optimize).performClick();
        // Optimize writes "0" under the booster key; the default "1" makes the check fail if
        // nothing was written.
        assertEquals("0", PreferencesProvider.INSTANCE.getInstance().getString("booster", "1"));
        assertTrue(AfterScanState.INSTANCE.getChargerBoosterAlertTime() > 0);
        // The waves slide for 6 s, then the boost (half the used percent) fills the RAM donut.
        advance(10000);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Robolectric's activity manager shadow records the package last passed to
        // killBackgroundProcesses, so this shows the other app was the one stopped.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        // Half of the 62 used percent gives 31.
        assertEquals("31%", value(main, R.id.decoViewRam));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Other intents started by the main activity are skipped until ScanStatusActivity turns
        // up.
        while (next.getComponent() == null || !next.getComponent().getClassName().equals(ScanStatusActivity.class.getName()))
            next = shadowOf(main).getNextStartedActivity();

        main.findViewById(R.id.optimize).performClick();
        // The toast uses a custom view, so its text is read from textView1 inside it.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.textView1);
        assertEquals(main.getString(R.string.phone_is_already_optimized), text.getText().toString());
    }

    private static String value(MainActivity main, int donut) {
        // Each donut is a compound view with its number in its own tv_value label.
        return ((TextView) main.findViewById(donut).findViewById(R.id.tv_value)).getText().toString();
    }
}
