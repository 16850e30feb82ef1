/*
 * Robolectric tests that drive three pay-wall screens through their views and check what each one
 * shows or starts. The first test runs the splash screen before the pay wall, so the pay wall
 * already has its ad helper and prices. It then waits for the pager to turn by itself, taps
 * subscribe to get a refusal dialog, and taps cancel to start the main screen. The stock-offer
 * test places Constants.appData.first_start_pay_wall_time inside the offer window and then past
 * its end, and reads the prices and countdown from the views. All tests share app-wide state
 * through Constants.appData and use advance inherited from AppTest.
 */
package com.ixtetia.booster.main.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.SplashActivity;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayWallTest extends AppTest {

    /**
     * One hour in milliseconds, used to set the stored pay-wall start time relative to now.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void payWallFlipsPagesSubscribeIsRefusedAndCancelOpensMain() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup(); // sets PayWallActivity.adMobHelper
        advance(100); // billing connects, prices arrive
        PayWallActivity payWall = Robolectric.buildActivity(PayWallActivity.class).setup().get();
        ViewPager pager = payWall.findViewById(R.id.viewPager);
        ViewGroup indicator = payWall.findViewById(R.id.pager_indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(0).isSelected());
        // The pager turns on its own, so this loop sleeps real time in 200 ms steps and advances
        // 20 between them. It stops as soon as the current item leaves 0, or after 37 rounds (7400
        // ms of sleep), so a pager that never turns fails on the assertion below instead of
        // hanging.
        for (int waited = 0; waited < 7400 && pager.getCurrentItem() == 0; waited += 200) {
            Thread.sleep(200);
            advance(20);
        }
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        // In this environment subscribing ends in a refusal dialog, which is the latest
        // AlertDialog raised.
        payWall.findViewById(R.id.bt_subscribe).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertTrue(shadowOf(refused).getMessage().toString().contains("Nothing can be paid"));

        payWall.findViewById(R.id.bt_cancel).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(payWall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondPayWallShowsThePagesAndCancelCloses() {
        PayWallActivitySecond second = Robolectric.buildActivity(PayWallActivitySecond.class).setup().get();
        ViewPager pager = second.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(((ViewGroup) second.findViewById(R.id.pager_indicator)).getChildAt(0).isSelected());
        second.findViewById(R.id.bt_cancel).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void stockOfferShowsTripledCrossedOutPriceCountsDownAndEnds() throws InterruptedException {
        // Offer started 22.5 hours ago, with 24 hours as the end that the second half of the test
        // uses. That leaves 1 h 30 min, and once a fraction of a second has passed it reads 01:29,
        // which is why the minutes read 29 rather than 30.
        Constants.appData.first_start_pay_wall_time = System.currentTimeMillis() - 22 * HOUR - HOUR / 2;
        PayWallActivityStock stock = Robolectric.buildActivity(PayWallActivityStock.class).setup().get();
        // Sleeping real time and then advancing lets the countdown run at least once before the
        // views are read.
        Thread.sleep(300);
        advance(100);
        assertEquals("$9.99", ((TextView) stock.findViewById(R.id.tv_price_stock)).getText().toString());
        TextView prev = stock.findViewById(R.id.tv_prev_price);
        // The crossed-out price is the $9.99 price tripled, 29.97, shown rounded as "30 $" and
        // struck through.
        assertEquals("30 $", prev.getText().toString());
        assertNotEquals(0, prev.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("01", ((TextView) stock.findViewById(R.id.tv_hour)).getText().toString());
        assertEquals("29", ((TextView) stock.findViewById(R.id.tv_minutes)).getText().toString());
        assertFalse(stock.isFinishing());

        // A start exactly 24 hours back leaves no time, so after the next tick (hence the sleep of
        // over a second) the offer activity finishes itself.
        Constants.appData.first_start_pay_wall_time = System.currentTimeMillis() - 24 * HOUR;
        Thread.sleep(1100);
        advance(100);
        assertTrue(stock.isFinishing());
    }
}
