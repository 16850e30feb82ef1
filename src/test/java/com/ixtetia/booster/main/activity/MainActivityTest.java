/*
 * Covers app startup and MainActivity's routing between screens. The first test sees
 * ObserverService and Constants.appData already set up by the time it runs, then follows the
 * launcher to SplashActivity and on to MainActivity with the first-start action. The second sends
 * TYPE_SCAN through the launch intent, through newIntent and through the start-scan broadcast,
 * reading the fragment in R.id.fragment after each. The third checks the extras startScanStatus
 * puts on the status intent, based on AfterScanState alert times.
 */
package com.ixtetia.booster.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ixtetia.booster.main.AfterScanState;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.Volume.BatterySaverFrag;
import com.ixtetia.booster.main.Volume.FragmentScanThreat;
import com.ixtetia.booster.main.Volume.PhoneBoosterFrag;
import com.ixtetia.booster.main.service.ObserverService;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherStartsSplashThenMainWithItsTabs() {
        assertEquals(ObserverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(Constants.appData);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The launcher activity is found through a manifest query limited to this package; the
        // first match is taken.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Building the splash screen stamps the first-start time.
        assertTrue(Constants.appData.first_start_app_time > 0);
        advance(Constants.INSTANCE.getSplashDelay() + 100);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.ACTION_FIRST_START, next.getAction());
        // The splash screen finishes once it hands over to MainActivity.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        advance(500);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        // The booster fragment is shown by default on a first start.
        assertTrue(shown(main) instanceof PhoneBoosterFrag);
    }

    @Test
    public void typeScanExtraAndStartScanBroadcastOpenTheirScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TYPE_SCAN", 4)).setup();
        MainActivity main = controller.get();
        advance(500);
        // TYPE_SCAN 4 shows FragmentScanThreat.
        assertTrue(shown(main) instanceof FragmentScanThreat);

        // newIntent goes to the same running instance, so the switch to battery saver for 1 shows
        // that routing also works on a new intent.
        controller.newIntent(new Intent().putExtra("TYPE_SCAN", 1));
        advance(500);
        assertTrue(shown(main) instanceof BatterySaverFrag);

        // The broadcast is handled by the running activity with the same extra.
        app.sendBroadcast(new Intent(Constants.ACTION_START_SCAN).putExtra("TYPE_SCAN", 4));
        advance(500);
        assertTrue(shown(main) instanceof FragmentScanThreat);

        // CPU cooler (2) has no screen here: the first tab opens.
        app.sendBroadcast(new Intent(Constants.ACTION_START_SCAN).putExtra("TYPE_SCAN", 2));
        advance(500);
        assertTrue(shown(main) instanceof PhoneBoosterFrag);
    }

    @Test
    public void startScanStatusHandsOnActionMessageAndAlerts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AfterScanState.INSTANCE.setChargerBoosterAlertTime(System.currentTimeMillis());
        // A charger time of now gives chargerBoosterAlert false below; a battery time of zero
        // gives batterySaverAlert true.
        AfterScanState.INSTANCE.setBatterySaverAlertTime(0);

        main.startScanStatus("SearchThreats", "threats removed");

        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !ScanStatusActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("SearchThreats", intent.getAction());
        assertEquals("threats removed", intent.getStringExtra("message"));
        assertFalse(intent.getBooleanExtra("chargerBoosterAlert", true));
        assertTrue(intent.getBooleanExtra("batterySaverAlert", false));
        // The CPU cooler and junk cleaner times are not set here, so only the presence of their
        // extras is checked.
        assertTrue(intent.hasExtra("cpuCoolerAlert"));
        assertTrue(intent.hasExtra("junkCleanerAlert"));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
}
