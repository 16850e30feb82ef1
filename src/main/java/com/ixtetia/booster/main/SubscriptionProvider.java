/*
 * Keeps one process-wide Play Billing client for the subscription products and caches whether a
 * subscription is active. init must run before anything else, because it creates the preferences
 * store and the client and starts the connection. When setup succeeds, prices for the three SKUs
 * are loaded into skuDetailsMap and the public price fields, and existing purchases are checked.
 * Purchases found there or reported later go through handlePurchase, which acknowledges them if
 * needed, sets the stored flag, calls AdMobHelper.setDestroy(true) and syncs Apphud.
 * hasSubscription only reads that stored flag. startSubscription can launch a purchase only for a
 * SKU whose details have already arrived.
 */
package com.ixtetia.booster.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.apphud.sdk.Apphud;
import com.ixtetia.booster.main.utils.AdMobHelper;
import com.ixtetia.booster.main.utils.HasSubscriptionLIstener;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.utils.LogDebug;
import com.ixtetia.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SubscriptionProvider implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * All three SKUs are queried for prices, but at setup only the monthly one counts as an
     * existing subscription.
     */
    public static final String SUBSCRIPTION_SKU_MONTH = "noads"; //Monthly
    public static final String SUBSCRIPTION_SKU_YEAR = "noads_year"; //Yearly
    public static final String SUBSCRIPTION_SKU_YEAR_DISCOUNT = "noads_year_discount"; //Yearly discount

    public static final String ACTION_SUB_ENDS = "com.android.billingclient.SUB_ENDS";
    public static final String ACTION_PAY_COMPLETE = "com.android.billingclient.PAY_COMPLETE";

    /**
     * Key in the "subscription" preferences file that caches the subscription state between
     * launches.
     */
    private static final String HAS_SUBSCRIPTION = "has_subscription";
    private static final String IS_APPROVED = "is_approved";

    private SharedPreferences preferences;
    /**
     * Static, so it survives across callers of the singleton. It is notified only after a purchase
     * is newly acknowledged.
     */
    private static HasSubscriptionLIstener hasSubscriptionLIstener;

    public static void setHasSubscriptionLIstener(HasSubscriptionLIstener hasSubscriptionLIstener) {
        SubscriptionProvider.hasSubscriptionLIstener = hasSubscriptionLIstener;
    }

    /**
     * Created eagerly, but its preferences and client stay null until init is called.
     */
    private static final SubscriptionProvider instance = new SubscriptionProvider();
    private BillingClient playStoreBillingClient;

    // SkuId, SkuDetails
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Localized description text built from the monthly price, not a bare price. All price fields
     * keep their defaults until SKU details arrive.
     */
    public String price = "unknown";
    public String PRICE_MONTH = "unknown";
    public String PRICE_YEAR = "unknown";
    public String PRICE_YEAR_DISCOUNT = "unknown";
    public float PRICE_AMOUNT_YEAR_DISCOUNT = 0;
    public String PRICE_CURRENCY_CODE = null;

    public static SubscriptionProvider getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("subscription", Context.MODE_PRIVATE);
        // setListener(this) routes purchase results from launchBillingFlow to onPurchasesUpdated.
        playStoreBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        connectToPlayBillingService();
    }

    /**
     * Returns true when a new connection was started and false when the client was already ready.
     */
    private boolean connectToPlayBillingService() {
        if (!playStoreBillingClient.isReady()) {
            playStoreBillingClient.startConnection(this);
            return true;
        }
        return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The response code is not checked. Every non-null purchase is passed on, and
        // handlePurchase itself ignores any purchase that is not in the purchased state.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        LogDebug.Log("onBillingSetupFinished: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            querySkuDetails(null);
            // SKU details load asynchronously while this purchase check runs at once, so prices
            // may still be unset when the flag is decided.
            List<Purchase> purchases = queryPurchases();

            // A null list is treated as no subscription: the flag is cleared and
            // AdMobHelper.setDestroy(false) is called.
            if (purchases == null) {
                preferences.edit().putBoolean(HAS_SUBSCRIPTION, false).apply();
                AdMobHelper.setDestroy(false);
                return;
            }

            // Stops at the first monthly purchase. The flag is then left for handlePurchase to
            // set, and it is never set for a purchase that is still pending.
            for (int i = 0; i < purchases.size(); i++) {
                //Checking for subscription
                if (TextUtils.equals(SUBSCRIPTION_SKU_MONTH, purchases.get(i).getSku())) {
                    handlePurchase(purchases.get(i));
                    return;
                }
            }

            //If not found subscription
            preferences.edit().putBoolean(HAS_SUBSCRIPTION, false).apply();
            // Yearly purchases do not match the check above, so they also reach this point and
            // clear the flag.
            AdMobHelper.setDestroy(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Request SKU (product) data
     */
    public void querySkuDetails(final Handler.Callback callback) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(SUBSCRIPTION_SKU_MONTH);
        skuList.add(SUBSCRIPTION_SKU_YEAR);
        skuList.add(SUBSCRIPTION_SKU_YEAR_DISCOUNT);

        // Requests subscription SKUs, so the in-app product type is not queried.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        playStoreBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        LogDebug.Log("onSkuDetailsResponse ResponseCode(): " + billingResult.getResponseCode());
                        // A response code of 0 is BillingResponseCode.OK. On any other code the
                        // maps and prices are left as they were.
                        if (billingResult.getResponseCode() == 0) {
                            LogDebug.Log("onSkuDetailsResponse SkuDetails.size: " + skuDetailsList.size());
                            for (SkuDetails details : skuDetailsList) {
                                skuDetailsMap.put(details.getSku(), details);
                                if (details.getSku().equals(SUBSCRIPTION_SKU_MONTH)) {
                                    // A non-empty free-trial period selects the description string
                                    // that mentions a trial; either string gets the formatted
                                    // price inserted.
                                    if(!TextUtils.isEmpty(details.getFreeTrialPeriod())) {
                                        price = String.format(Locale.getDefault(), MyApp.Companion.getInstance().getString(R.string.subscriptions_description_with_trial), details.getPrice());
                                    } else
                                        price = String.format(Locale.getDefault(), MyApp.Companion.getInstance().getString(R.string.subscriptions_description), details.getPrice());
                                    PRICE_MONTH = details.getPrice();
                                } else {
                                    if(details.getSku().equals(SUBSCRIPTION_SKU_YEAR))
                                        PRICE_YEAR = details.getPrice();
                                    else if(details.getSku().equals(SUBSCRIPTION_SKU_YEAR_DISCOUNT)) {
                                        PRICE_YEAR_DISCOUNT = details.getPrice();
                                        // Micro-units are converted to a float amount, e.g.
                                        // 29990000 micros becomes 29.99.
                                        PRICE_AMOUNT_YEAR_DISCOUNT = details.getPriceAmountMicros() / 1000000f;
                                    }
                                    // Taken from whichever non-monthly SKU is processed last.
                                    PRICE_CURRENCY_CODE = details.getPriceCurrencyCode();
                                }
                            }
                            LogDebug.Log("onSkuDetailsResponse price: " + price);
                        }
                        // The callback runs whatever the response code, so callers are told when
                        // loading has finished, not that it succeeded.
                        if (callback != null)
                            callback.handleMessage(null);
                    }
                });
    }

    /**
     * Checking if we have a subscription
     */
    private List<Purchase> queryPurchases() {
        // Synchronous query of the purchases the client has cached, without a network round trip.
        Purchase.PurchasesResult purchasesResult =
                playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        return purchasesResult.getPurchasesList();
    }

    private void handlePurchase(Purchase purchase) {
        if (purchase == null) return;

        // Pending purchases and purchases in other states are skipped and leave the stored flag
        // unchanged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Unacknowledged purchases are acknowledged first, and the subscription is recorded
            // only once the acknowledgement returns OK.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Apphud.syncPurchases();
                                    preferences.edit().putBoolean(HAS_SUBSCRIPTION, true).apply();
                                    AdMobHelper.setDestroy(true);
                                    // The listener is called only on this path, not for a purchase
                                    // that was already acknowledged.
                                    if (hasSubscriptionLIstener != null)
                                        hasSubscriptionLIstener.hasSubscription();
                                }
                            }
                        });
            } else {
                Apphud.syncPurchases();
                preferences.edit().putBoolean(HAS_SUBSCRIPTION, true).apply();
                AdMobHelper.setDestroy(true);
            }
        }
    }

    public boolean hasSubscription() {
        // Returns false until a purchase has been recorded, including before init has loaded any
        // purchases.
        boolean hasSubs = preferences.getBoolean(HAS_SUBSCRIPTION, false);
        return hasSubs;
    }

    public void startSubscription(Activity activity, String subscriptionSKU) {
        // Returns silently if querySkuDetails has not yet stored details for this SKU.
        if (!skuDetailsMap.containsKey(subscriptionSKU))
            return;

        BillingFlowParams purchaseParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsMap.get(subscriptionSKU))
                        .build();
        // The purchase result comes back later through onPurchasesUpdated; this result only
        // reports whether the flow could start.
        BillingResult billingResult = playStoreBillingClient.launchBillingFlow(activity, purchaseParams);
        LogDebug.Log("startSubscription billingResult: " + billingResult);

        if (billingResult != null) {
            LogDebug.Log("startSubscription billingResult: " + billingResult.getDebugMessage());
            LogDebug.Log("startSubscription billingResult: " + billingResult.getResponseCode());
            // Any non-OK result is shown to the user in an info dialog with the debug message.
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Helper.DialogCommon.alertDialogInfo(activity, 0, null, billingResult.getDebugMessage());
            }
        }
    }
}
