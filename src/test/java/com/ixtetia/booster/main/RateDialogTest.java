/*
 * Drives the rate dialog that MainActivity shows once the rate delay has passed since the first
 * start. The helper pushes first_start_app_time past that delay, builds the activity and finds the
 * RateDialog among its fragments. The tests then check three outcomes: a four-star rating saves
 * "rate" and opens the store page, a lower rating saves "rate" only, and close dismisses without
 * saving anything.
 */
package com.ixtetia.booster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.utils.PreferencesProvider;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RateDialogTest extends AppTest {

    @Test
    public void fourStarsStoreRateAndOpenTheStorePage() {
        Dialog dialog = showRateDialog();
        MainActivity main = (MainActivity) dialog.getOwnerActivity();
        ViewGroup stars = dialog.findViewById(R.id.view_rate);
        stars.getChildAt(3).performClick();
        // Tapping child 3 checks stars 0 to 3 and leaves star 4 unchecked.
        for (int i = 0; i < 5; i++) assertEquals(i <= 3, ((RadioButton) stars.getChildAt(i)).isChecked());

        dialog.findViewById(R.id.bt_rate).performClick();
        advance(100);
        assertTrue(PreferencesProvider.INSTANCE.getInstance().getBoolean("rate", false));
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.ixtetia.pro", store.getDataString());
    }

    @Test
    public void fewStarsStoreRateOnlyAndCloseDismisses() {
        Dialog dialog = showRateDialog();
        MainActivity main = (MainActivity) dialog.getOwnerActivity();
        ((ViewGroup) dialog.findViewById(R.id.view_rate)).getChildAt(2).performClick();
        dialog.findViewById(R.id.bt_rate).performClick();
        assertTrue(PreferencesProvider.INSTANCE.getInstance().getBoolean("rate", false));
        // Drains every started intent and requires that none is a view intent.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
        }

        // With "rate" true, a new MainActivity would not offer the dialog, so the preferences are
        // cleared first.
        PreferencesProvider.INSTANCE.getInstance().edit().clear().commit();
        dialog = showRateDialog();
        dialog.findViewById(R.id.iv_close).performClick();
        advance(100);
        assertFalse(dialog.isShowing());
        assertFalse(PreferencesProvider.INSTANCE.getInstance().contains("rate"));
    }

    /** The main screen offers the dialog once Constants.rateDelay has passed since the first start. */
    private Dialog showRateDialog() {
        // An extra second beyond the delay makes onCreate's check pass.
        Constants.appData.first_start_app_time = System.currentTimeMillis() - Constants.INSTANCE.getRateDelay() - 1000;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the dialog fragment's transaction run so it appears in getFragments.
        advance(500);
        RateDialog rate = null;
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RateDialog) rate = (RateDialog) fragment;
        }
        return rate.getDialog();
    }
}
