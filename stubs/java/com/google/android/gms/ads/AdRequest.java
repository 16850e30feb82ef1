/*
 * Stand-in for the Google Mobile Ads SDK (old API), because that library isn't served on Maven
 * Central here. An AdRequest carries nothing: there is no ad network to send targeting to.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** Error code given to AdListener.onAdFailedToLoad when no ad could be served. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
