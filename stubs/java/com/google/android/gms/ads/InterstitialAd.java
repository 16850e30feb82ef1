/*
 * Stand-in for the Google Mobile Ads SDK (old API), because that library isn't served on Maven
 * Central here. There is no ad network, so every load fails with "no fill" on the main looper and
 * the ad never becomes loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Always false: no load is ever filled here. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing, since an ad is shown only once loaded and none ever is. */
    public void show() {
    }
}
