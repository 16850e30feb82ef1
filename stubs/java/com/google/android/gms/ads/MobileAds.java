/*
 * Stand-in for the Google Mobile Ads SDK (old API), because that library isn't served on Maven
 * Central here. MobileAds only keeps what the app initialised it with; there is no ad network.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private static Context context;
    private static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        MobileAds.context = context;
        MobileAds.applicationId = applicationId;
    }
}
