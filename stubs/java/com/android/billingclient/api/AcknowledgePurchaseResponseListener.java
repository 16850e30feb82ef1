/*
 * Stand-in for the Google Play Billing library (old API form), because that library isn't served
 * on Maven Central here. Answered when a purchase acknowledgement completes.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
