/*
 * Stand-in for the Google Mobile Ads SDK (old API), because that library isn't served on Maven
 * Central here. A native ad's assets; abstract so a test can subclass it to deliver a native ad.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd {

    public abstract NativeAd.Image getIcon();

    public abstract String getHeadline();

    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getCallToAction();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract NativeAd.AdChoicesInfo getAdChoicesInfo();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
