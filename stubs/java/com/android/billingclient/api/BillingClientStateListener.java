/*
 * Stand-in for the Google Play Billing library (old API form), because that library isn't served
 * on Maven Central here. Told when the connection to the billing service is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
