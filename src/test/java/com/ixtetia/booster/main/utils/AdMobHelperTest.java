/*
 * Robolectric test for AdMobHelper. It builds ScanStatusActivity to get its native ad view and
 * creates a helper whose listener records a load. It then asks for an interstitial that gets no
 * fill in this environment. Finally it hands the helper's native-ad listener a stub ad and checks
 * where each field lands in the view tree, found by child position. The helpers image and
 * assertShows keep the stub and the checks short.
 */
package com.ixtetia.booster.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.ScanStatusActivity;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

public class AdMobHelperTest extends AppTest {

    @Test
    public void loadsAskTheAdServiceAndANativeAdFillsItsViewsByPosition() {
        ScanStatusActivity status = Robolectric.buildActivity(ScanStatusActivity.class).setup().get();
        advance(100);
        // The activity's layout supplies the UnifiedNativeAdView that the helper fills.
        UnifiedNativeAdView adView = status.findViewById(R.id.adUnifiedNative);
        // An array, so the anonymous listener can set a flag that the test reads.
        final boolean[] loaded = {false};
        AdMobHelper helper = new AdMobHelper(status, adView, "native", new AdMobHelper.MyAdListener() {
            @Override public void onAdLoaded() { loaded[0] = true; }
            @Override public void onAdClosed() { }
        });
        assertFalse(AdMobHelper.isDestroy());
        // A request object comes back, but nothing loads here, so the listener must not have
        // fired.
        assertNotNull(helper.loadAdInterstitial("interstitial"));
        advance(50);
        assertFalse(helper.isLoadedInterstitialAd()); // no fill here
        assertFalse(loaded[0]);

        // Two distinct drawables let assertSame tell the icon from the main image.
        final Drawable icon = new ColorDrawable(1), image = new ColorDrawable(2);
        // Calling the listener directly stands for the ad service delivering an ad. Price, store
        // and ad choices are null, and the fill must still complete and report the load.
        helper.onUnifiedNativeAdLoadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd() {
            @Override public NativeAd.Image getIcon() { return image(icon); }
            @Override public String getHeadline() { return "Headline"; }
            @Override public String getAdvertiser() { return "Advertiser"; }
            @Override public String getBody() { return "Body"; }
            @Override public List<NativeAd.Image> getImages() { return Collections.singletonList(image(image)); }
            @Override public String getCallToAction() { return "Install"; }
            @Override public String getPrice() { return null; }
            @Override public String getStore() { return null; }
            @Override public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
        });
        assertTrue(loaded[0]);
        // Views are found by index: the ad view's first child is the content, whose child 1 is a
        // header holding the icon and a group with headline and advertiser. Children 2, 3 and 4 of
        // the content are body, main image and call to action, so reordering the layout breaks
        // these indices.
        ViewGroup content = (ViewGroup) adView.getChildAt(0);
        ViewGroup header = (ViewGroup) content.getChildAt(1);
        ViewGroup names = (ViewGroup) header.getChildAt(1);
        assertSame(icon, ((ImageView) header.getChildAt(0)).getDrawable());
        assertShows("Headline", names.getChildAt(0));
        assertShows("Advertiser", names.getChildAt(1));
        assertShows("Body", content.getChildAt(2));
        assertSame(image, ((ImageView) content.getChildAt(3)).getDrawable());
        assertEquals(View.VISIBLE, content.getChildAt(3).getVisibility());
        assertShows("Install", content.getChildAt(4));
    }

    /**
     * Checks both the text and that the view was made visible.
     */
    private static void assertShows(String text, View view) {
        assertEquals(text, ((TextView) view).getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    private static NativeAd.Image image(final Drawable drawable) {
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() { return drawable; }
        };
    }
}
