/*
 * Opens the premium tab (index 3) on MainActivity and checks the toolbar title, both prices, that
 * choosing a plan sets the fragment's SKU field, the alert shown on subscribe and the intent that
 * the subscription-info link starts. A second test builds SelectSubscription directly from a
 * context and sets its prices.
 */
package com.ixtetia.booster.main.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.view.SelectSubscription;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayWallFragmentTest extends AppTest {

    @Test
    public void premiumTabShowsPricesAndSubscribesToTheChosenPlan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(500);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        advance(500);
        PayWallFragment premium = (PayWallFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(main.getString(R.string.title_premium), text(main, R.id.tv_toolbar));
        assertEquals("$2.99", text(main, R.id.tv_sub_title1));
        assertEquals("$19.99", text(main, R.id.tv_sub_title2));

        main.findViewById(R.id.item2).performClick();
        // item2 selects the yearly SKU, and clicking item1 afterwards switches back, so the SKU
        // follows the last click.
        assertEquals("noads_year", premium.SKU);
        main.findViewById(R.id.item1).performClick();
        assertEquals("noads", premium.SKU);

        // The billing stand-in refuses every purchase flow: the refusal shows in the alert.
        main.findViewById(R.id.bt_subscribe).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The alert message is matched by its opening words only.
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Nothing can be paid"));

        main.findViewById(R.id.tv_subscription_info).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(terms.getAction())) terms = shadowOf(main).getNextStartedActivity();
        assertEquals("https://policy.example/privacy", terms.getDataString());
    }

    @Test
    public void planChooserMadeInCodeTakesPrices() {
        SelectSubscription chooser = new SelectSubscription(app);
        // The first price goes to tv_sub_title1.
        chooser.setPrice("$1.99", "$9.99");
        assertEquals("$1.99", ((TextView) chooser.findViewById(R.id.tv_sub_title1)).getText().toString());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
