/*
 * Exercises the shared SubscriptionProvider against the host billing setup. The first test resets
 * the price fields and checks that init fills them from the catalogue, and that a purchase attempt
 * shows a refusal dialog without granting a subscription. The second test feeds purchases straight
 * into onPurchasesUpdated. A purchase counts only after its acknowledgement answers on the main
 * looper; then ads stop and the open paywall moves on to MainActivity. @After clears the stored
 * subscription and the ad-destroy flag, so no test starts subscribed or with ads off.
 */
package com.ixtetia.booster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.activity.SplashActivity;
import com.ixtetia.booster.main.paywall.PayWallActivity;
import com.ixtetia.booster.main.utils.AdMobHelper;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SubscriptionProviderTest extends AppTest {

    private final SubscriptionProvider provider = SubscriptionProvider.getInstance();

    @After
    public void unpaid() {
        app.getSharedPreferences("subscription", Context.MODE_PRIVATE).edit().clear().commit();
        AdMobHelper.setDestroy(false);
    }

    @Test
    public void connectingFillsPricesFromTheCatalogueAndAPurchaseIsRefused() {
        // Chained assignment puts the same marker in all four fields, so any value seen after init
        // must come from the connection.
        provider.PRICE_MONTH = provider.PRICE_YEAR = provider.PRICE_YEAR_DISCOUNT = provider.price = "unknown";
        // Reset to null so the currency assertion proves init set it.
        provider.PRICE_CURRENCY_CODE = null;
        provider.init(app);
        // Lets the billing connection and the price query answer on the main looper.
        advance(100);
        assertEquals("$2.99", provider.PRICE_MONTH);
        assertEquals("$19.99", provider.PRICE_YEAR);
        assertEquals("$9.99", provider.PRICE_YEAR_DISCOUNT);
        assertEquals(9.99f, provider.PRICE_AMOUNT_YEAR_DISCOUNT, 0.001f);
        assertEquals("USD", provider.PRICE_CURRENCY_CODE);
        assertEquals("3 days free, then $2.99 per month. Cancel anytime.", provider.price);
        assertFalse(provider.hasSubscription());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider.startSubscription(activity, SubscriptionProvider.SUBSCRIPTION_SKU_YEAR);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Nothing can be paid"));
        assertFalse(provider.hasSubscription());
    }

    @Test
    public void aPurchaseIsAcknowledgedThenAdsStopAndThePayWallOpensMain() throws JSONException {
        // The splash onCreate sets PayWallActivity's static ad helper before the paywall is built.
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(100);
        PayWallActivity payWall = Robolectric.buildActivity(PayWallActivity.class).setup().get();
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK, "");

        provider.onPurchasesUpdated(ok, Arrays.asList(purchase(2, false))); // pending: nothing yet
        advance(50);
        assertFalse(provider.hasSubscription());
        // Ads still load at this point: a new helper returns an interstitial.
        assertNotNull(new AdMobHelper(payWall).loadAdInterstitial("interstitial"));

        provider.onPurchasesUpdated(ok, Arrays.asList(purchase(1, false)));
        assertFalse(provider.hasSubscription()); // granted once the acknowledgement answers
        // The acknowledgement answer arrives when the main looper runs.
        advance(50);
        assertTrue(provider.hasSubscription());
        assertTrue(AdMobHelper.isDestroy());
        // Once AdMobHelper is marked destroyed, a new helper no longer returns an interstitial.
        assertNull(new AdMobHelper(payWall).loadAdInterstitial("interstitial"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(payWall).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a Purchase from JSON for product noads with the given purchaseState and acknowledged
     * flag and a fixed token.
     */
    private static Purchase purchase(int state, boolean acknowledged) throws JSONException {
        return new Purchase("{\"productId\":\"noads\",\"purchaseState\":" + state
                + ",\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"token-1\"}", "signature");
    }
}
