/*
 * Robolectric tests for the no-ads offer screen, with time moved by AppTest's advance. The first
 * test lets MainActivity pass its ads-alert delay, takes the offer intent it starts and follows
 * the subscribe button to the paywall. The second times the cancel button, then the loading state
 * that blocks back until the screen closes itself. The last checks back after a saved-state
 * recreation. The started helper pulls intents off the main activity's started queue, so each call
 * uses up every intent it skips.
 */
package com.ixtetia.booster.main.Volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.paywall.PayWallActivitySecond;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoAdsFragTest extends AppTest {

    @Test
    public void mainOffersRemoveAdsAndSubscribeOpensThePaywall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting 100 ms past the configured delay lets MainActivity start the offer; the intent
        // found is reused below so NoAdsFrag gets the same extras.
        advance(Constants.INSTANCE.getShowAdsAlertAfter() + 100);
        Intent offer = started(main, NoAdsFrag.class.getName());

        NoAdsFrag noAds = Robolectric.buildActivity(NoAdsFrag.class, offer).setup().get();
        noAds.findViewById(R.id.bt_subscribe).performClick();
        // Subscribe closes the offer at once, but the paywall start is only looked for after
        // another 100 ms, among the activities the main activity started.
        assertTrue(noAds.isFinishing());
        advance(100);
        assertEquals(PayWallActivitySecond.class.getName(),
                started(main, PayWallActivitySecond.class.getName()).getComponent().getClassName());
    }

    @Test
    public void useForFreeLoadsBlocksBackAndClosesWithoutAnAd() {
        NoAdsFrag noAds = Robolectric.buildActivity(NoAdsFrag.class).setup().get();
        advance(2900);
        // Cancel appears between 2900 and 3100 ms after setup: still invisible at 2900, visible
        // after 200 ms more.
        assertEquals(View.INVISIBLE, noAds.findViewById(R.id.bt_cancel).getVisibility());
        advance(200);
        assertEquals(View.VISIBLE, noAds.findViewById(R.id.bt_cancel).getVisibility());

        noAds.findViewById(R.id.bt_use_free).performClick();
        // Tapping use-for-free switches to loading: progress shows and cancel is hidden again.
        assertEquals(View.VISIBLE, noAds.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, noAds.findViewById(R.id.bt_cancel).getVisibility());
        advance(3000);
        noAds.onBackPressed();
        // Three seconds into loading, back is swallowed: the screen keeps running and cancel stays
        // hidden.
        assertFalse(noAds.isFinishing());
        assertEquals(View.INVISIBLE, noAds.findViewById(R.id.bt_cancel).getVisibility());
        // No ad fills here: the screen closes after 6 s.
        advance(3100);
        // 3000 + 3100 = 6100 ms after the tap, just past the close timeout.
        assertTrue(noAds.isFinishing());
    }

    @Test
    public void backAfterRecreationClosesTheScreen() {
        Bundle state = new Bundle();
        // The first instance runs through save and destroy only so its Bundle can seed a fresh
        // instance.
        Robolectric.buildActivity(NoAdsFrag.class).setup().saveInstanceState(state).pause().stop().destroy();
        NoAdsFrag noAds = Robolectric.buildActivity(NoAdsFrag.class).setup(state).get();
        advance(100);
        // After recreation, back closes the screen straight away, unlike in the loading state.
        noAds.onBackPressed();
        assertTrue(noAds.isFinishing());
    }

    private static Intent started(MainActivity main, String activity) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Intents with no component are skipped as well as other classes; the result is null once
        // the queue runs out.
        while (next != null && (next.getComponent() == null
                || !activity.equals(next.getComponent().getClassName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }
}
