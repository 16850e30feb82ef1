/*
 * Stand-in for the Google Mobile Ads SDK (old API), because that library isn't served on Maven
 * Central here. Holds the native ad asset types; they are abstract so a test can subclass them to
 * deliver a native ad.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public final class NativeAd {

    private NativeAd() {
    }

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    public abstract static class AdChoicesInfo {

        public abstract CharSequence getText();

        public abstract List<Image> getImages();
    }
}
