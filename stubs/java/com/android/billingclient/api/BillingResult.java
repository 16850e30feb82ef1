/*
 * Stand-in for the Google Play Billing library (old API form), because that library isn't served
 * on Maven Central here. A response code with a debug message, answered by every BillingClient
 * call.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode
                + ", debugMessage=" + debugMessage + "}";
    }
}
