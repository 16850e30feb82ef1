/*
 * Stand-in for the Google Mobile Ads SDK (old API), because that library isn't served on Maven
 * Central here. A native ad loader that keeps its listener; a load delivers nothing, as there is
 * no ad network to fill it (and no failure listener to tell).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener;

    private AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.unifiedNativeAdLoadedListener = builder.unifiedNativeAdLoadedListener;
    }

    /** No fill: the listener is never called. */
    public void loadAd(AdRequest adRequest) {
    }

    public static final class Builder {

        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(
                UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdLoadedListener) {
            this.unifiedNativeAdLoadedListener = unifiedNativeAdLoadedListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
