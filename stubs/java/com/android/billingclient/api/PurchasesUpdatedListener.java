/*
 * Stand-in for the Google Play Billing library (old API form), because that library isn't served
 * on Maven Central here. Told about purchases made through the billing flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
