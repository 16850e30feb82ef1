/*
 * Checks the ScanStatusActivity screen. The test first sets three of the four AfterScanState alert
 * times to now and one to zero, then captures the intent MainActivity.startScanStatus emits and
 * checks the completion count and alert line. It then rebuilds the screen once per action button.
 * Every button closes the screen and broadcasts a TYPE_SCAN value, and the live MainActivity
 * switches fragments on that broadcast.
 */
package com.ixtetia.booster.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtetia.booster.main.AfterScanState;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Volume.BatterySaverFrag;
import com.ixtetia.booster.main.Volume.PhoneBoosterFrag;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanStatusActivityTest extends AppTest {

    @Test
    public void countsAlertsAndEachButtonRoutesMainToItsType() {
        long now = System.currentTimeMillis();
        AfterScanState.INSTANCE.setChargerBoosterAlertTime(now);
        AfterScanState.INSTANCE.setBatterySaverAlertTime(0);
        AfterScanState.INSTANCE.setCpuCoolerAlertTime(now);
        AfterScanState.INSTANCE.setJunkCleanerAlertTime(now);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(500);
        // Null action and message still produce a status intent.
        main.startScanStatus(null, null);
        Intent status = shadowOf(main).getNextStartedActivity();
        while (!ScanStatusActivity.class.getName().equals(status.getComponent().getClassName())) {
            status = shadowOf(main).getNextStartedActivity();
        }

        ScanStatusActivity screen = Robolectric.buildActivity(ScanStatusActivity.class, status).setup().get();
        // Three times set to now and one set to zero give the 3/4 count.
        assertEquals("3/4 " + main.getString(R.string.optimization_are_completed),
                ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_alert).getVisibility());
        screen.findViewById(R.id.bt_back).performClick();
        assertTrue(screen.isFinishing());

        // Paired by index: optimize sends 1, cool down 2, junk cleaner 3 and speed up 0.
        int[] buttons = {R.id.bt_optimize, R.id.bt_cool_down, R.id.bt_junk_cleaner, R.id.bt_speed_up};
        int[] types = {1, 2, 3, 0};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass builds a fresh screen from the same intent, since the previous one has
            // finished.
            screen = Robolectric.buildActivity(ScanStatusActivity.class, status).setup().get();
            screen.findViewById(buttons[i]).performClick();
            assertTrue(screen.isFinishing());
            // The broadcast just sent is the last one recorded.
            Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(types[i], sent.getIntExtra("TYPE_SCAN", -1));
            advance(500);
            // Battery saver for its button; the others have no screen here or are the booster.
            Class<?> shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment).getClass();
            // Only type 1 brings up BatterySaverFrag; 2, 3 and 0 all leave or put PhoneBoosterFrag
            // in place.
            assertEquals(i == 0 ? BatterySaverFrag.class : PhoneBoosterFrag.class, shown);
        }
    }
}
