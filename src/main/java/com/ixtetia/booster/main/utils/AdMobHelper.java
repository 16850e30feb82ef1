/*
 * Loads and shows Google Mobile Ads banner, interstitial and unified native ads for one activity,
 * and holds back every ad while the user has a subscription. Each constructor initializes the ads
 * SDK and builds one AdRequest that every load reuses; the banner and native constructors start
 * loading at once. Every load method first copies SubscriptionProvider's subscription state into
 * the static destroy flag, so the flag reflects the most recent load made by any helper. Banner
 * and interstitial events pass through adListener, native ads through
 * onUnifiedNativeAdLoadedListener, and both report to the caller's MyAdListener.
 */
package com.ixtetia.booster.main.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.booster.main.MyApp;
import com.ixtetia.booster.main.SubscriptionProvider;
import com.ixtetia.pro.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class AdMobHelper {

    private Activity activity;
    private AdRequest adRequest;
    private AdView adView;
    private UnifiedNativeAdView unifiedNativeAdView;
    private InterstitialAd interstitialAd;
    private AdLoader unifiedNativeAdLoader;

    /**
     * Static, so every AdMobHelper instance shares it. True means the user is subscribed and no ad
     * is requested or shown. Each load method overwrites it before it loads.
     */
    private static Boolean destroy = false;

    /**
     * Callback for the owning screen. onAdLoaded fires for banner, interstitial and native loads.
     * onAdClosed fires only for banner and interstitial, through adListener.
     */
    public interface MyAdListener {
        void onAdLoaded();
        void onAdClosed();
    }

    /**
     * May be null. Every call to it is guarded, so with no listener the events are only logged.
     */
    public MyAdListener myAdListener;

    /**
     * Sets up the SDK and the request but starts no load. Callers then use loadAdView,
     * loadAdInterstitial or loadAdUnifiedNative.
     */
    public AdMobHelper(Activity activity) {
        this.activity = activity;

        MobileAds.initialize(activity, activity.getString(R.string.AD_APPLICATION_ID));
        adRequest = new AdRequest.Builder().build();
    }

    /**
     * adListener is attached before the first load, so that load's result reaches myAdListener.
     * With a null adView the helper gets only the base setup and loads nothing.
     */
    public AdMobHelper(Activity activity, AdView adView, MyAdListener myAdListener) {
        this(activity);
        this.myAdListener = myAdListener;
        this.adView = adView;

        if (adView != null) {
            adView.setAdListener(adListener);
            loadAdView();
        }
    }

    /**
     * Loaded native ads go to onUnifiedNativeAdLoadedListener, which fills unifiedNativeAdView by
     * the position of each child. A null view skips the load entirely.
     */
    public AdMobHelper(Activity activity, UnifiedNativeAdView unifiedNativeAdView,
                       String adUnitId, MyAdListener myAdListener) {
        this(activity);
        this.myAdListener = myAdListener;
        this.unifiedNativeAdView = unifiedNativeAdView;

        if (unifiedNativeAdView != null) {
            loadAdUnifiedNative(adUnitId, onUnifiedNativeAdLoadedListener);
        }
    }

    /**
     * Refreshes the subscription flag and requests a banner only when the user is not subscribed.
     * The adView is returned either way and may be null.
     */
    public AdView loadAdView() {
        AdMobHelper.setDestroy(SubscriptionProvider.getInstance().hasSubscription());
        if (!isDestroy() && adView != null) {
            adView.loadAd(adRequest);
        }
        return adView;
    }

    /**
     * Each load makes a new InterstitialAd that replaces the field, so showInterstitialAd always
     * acts on the latest one.
     */
    private InterstitialAd createInterstitialAd(String adUnitId) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);
        return interstitialAd;
    }

    /**
     * A subscribed user gets no new ad. The return value is then whatever interstitialAd held
     * before, which is null if no interstitial was ever created.
     */
    public InterstitialAd loadAdInterstitial(String adUnitId) {
        AdMobHelper.setDestroy(SubscriptionProvider.getInstance().hasSubscription());
        if (!isDestroy()) {
            createInterstitialAd(adUnitId);
            if (interstitialAd != null) {
                interstitialAd.loadAd(adRequest);

            }
        }
        return interstitialAd;
    }

    /**
     * Shows an ad only after its load has finished, and only while the destroy flag, as last set
     * by any load, is false.
     */
    public void showInterstitialAd() {
        if (!isDestroy() && isLoadedInterstitialAd())
            interstitialAd.show();
    }

    public Boolean isLoadedInterstitialAd(){
        if (interstitialAd != null && interstitialAd.isLoaded())
            return true;
        return false;
    }

    public void setOnAdListener(MyAdListener myAdListener) {
        this.myAdListener = myAdListener;
    }

    /**
     * One listener serves the banner and every interstitial. onAdOpened tells MyApp that the app
     * is running in the foreground while the ad's overlay covers the screen.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            LogDebug.Log("onAdLoaded");
            if (myAdListener != null)
                myAdListener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Code to be executed when an ad request fails.
            LogDebug.Log("onAdFailedToLoad: " + errorCode);
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            LogDebug.Log("onAdOpened");
            ((MyApp) activity.getApplication()).setAppRunningForeground(true);
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            LogDebug.Log("onAdClicked");
        }

        @Override
        public void onAdLeftApplication() {
            // Code to be executed when the user has left the app.
            LogDebug.Log("onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            LogDebug.Log("onAdClosed");
            if (myAdListener != null)
                myAdListener.onAdClosed();
        }
    };

    /* Native Ad */
    private AdLoader createUnifiedNativeAd(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
            unifiedNativeAdLoadedListener) {
        // Builds a loader that delivers only unified native ads, and only to the given listener.
        // Each call replaces unifiedNativeAdLoader.
        unifiedNativeAdLoader = new AdLoader.Builder(activity, adUnitId)
                .forUnifiedNativeAd(unifiedNativeAdLoadedListener)
                .build();
        return unifiedNativeAdLoader;
    }

    /**
     * Uses the same subscription check as the other loads. The listener passed here receives the
     * ad, so a caller can supply its own in place of the built-in one.
     */
    public AdLoader loadAdUnifiedNative(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener
            unifiedNativeAdLoadedListener) {
        AdMobHelper.setDestroy(SubscriptionProvider.getInstance().hasSubscription());
        if (!isDestroy()) {
            createUnifiedNativeAd(adUnitId, unifiedNativeAdLoadedListener);
            if (unifiedNativeAdLoader != null) {
                unifiedNativeAdLoader.loadAd(adRequest);
            }
        }
        return unifiedNativeAdLoader;
    }

    /**
     * The layout must match the positions read here. Child 0 of the view holds the content. Within
     * the content, child 1 is a header with the icon at 0 and a group at 1 holding the headline
     * and the advertiser. Child 2 is the body, 3 the image and 4 the call-to-action button. A
     * layout in another order fails these casts.
     */
    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener =
            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            // Fill the native ad layout, whose views are found by their position.
            if (unifiedNativeAdView != null) {
                ViewGroup adContent = (ViewGroup) unifiedNativeAdView.getChildAt(0);

                ViewGroup header = (ViewGroup) adContent.getChildAt(1);

                ImageView viewIcon = (ImageView) header.getChildAt(0);
                TextView viewHeadline = (TextView) ((ViewGroup) header.getChildAt(1)).getChildAt(0);
                TextView viewAdvertiser = (TextView) ((ViewGroup) header.getChildAt(1)).getChildAt(1);

                TextView viewBody = (TextView) adContent.getChildAt(2);
                ImageView viewImage = (ImageView) adContent.getChildAt(3);

                Button viewCallToAction = (Button) adContent.getChildAt(4);

                NativeAd.Image icon = unifiedNativeAd.getIcon();
                String headline = unifiedNativeAd.getHeadline();
                String advertiser = unifiedNativeAd.getAdvertiser();
                String body = unifiedNativeAd.getBody();
                List<NativeAd.Image> listImage = unifiedNativeAd.getImages();
                String callToAction = unifiedNativeAd.getCallToAction();
                // Price, store and AdChoices info are only logged and are not shown in any view.
                String price = unifiedNativeAd.getPrice();
                String store = unifiedNativeAd.getStore();
                NativeAd.AdChoicesInfo adChoicesInfo = unifiedNativeAd.getAdChoicesInfo();

                LogDebug.Log("NativeAdLoaded icon: " + icon);
                LogDebug.Log("NativeAdLoaded headline: " + headline);
                LogDebug.Log("NativeAdLoaded advertiser: " + advertiser);
                LogDebug.Log("NativeAdLoaded body: " + body);
                LogDebug.Log("NativeAdLoaded listImage: " + listImage.size());
                LogDebug.Log("NativeAdLoaded callToAction: " + callToAction);
                LogDebug.Log("NativeAdLoaded price: " + price);
                LogDebug.Log("NativeAdLoaded store: " + store);
                LogDebug.Log("NativeAdLoaded adChoicesInfo: " + adChoicesInfo);
                if (adChoicesInfo != null) {
                    LogDebug.Log("NativeAdLoaded adChoicesInfo.getText: " + adChoicesInfo.getText());
                    LogDebug.Log("NativeAdLoaded adChoicesInfo.getImages: " + adChoicesInfo.getImages());
                }

                // Each view is filled, made visible and registered with the ad view only when both
                // the view and its asset exist. A missing asset leaves its view as the layout set
                // it.
                if (viewIcon != null && icon != null) {
                    viewIcon.setImageDrawable(icon.getDrawable());
                    viewIcon.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setIconView(viewIcon);
                }

                if (viewHeadline != null && headline != null) {
                    viewHeadline.setText(headline);
                    viewHeadline.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setHeadlineView(viewHeadline);
                }

                if (viewAdvertiser != null && advertiser != null) {
                    viewAdvertiser.setText(advertiser);
                    viewAdvertiser.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setAdvertiserView(viewAdvertiser);
                }

                if (viewBody != null && body != null) {
                    viewBody.setText(body);
                    viewBody.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setBodyView(viewBody);
                }

                if (viewImage != null && listImage != null && !listImage.isEmpty()) {
                    // Only the first of the ad's images is displayed.
                    viewImage.setImageDrawable(listImage.get(0).getDrawable());
                    viewImage.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setImageView(viewImage);
                }

                if (viewCallToAction != null && callToAction != null) {
                    viewCallToAction.setText(callToAction);
                    viewCallToAction.setVisibility(View.VISIBLE);
                    unifiedNativeAdView.setCallToActionView(viewCallToAction);
                }

                // Called after all the asset views are registered, so the ad is bound to them.
                unifiedNativeAdView.setNativeAd(unifiedNativeAd);
            }

            // The caller is told about the load even when unifiedNativeAdView is null.
            if (myAdListener != null)
                myAdListener.onAdLoaded();
        }
    };

    /**
     * Public and static, so code outside the load methods can also change the shared flag.
     */
    public static void setDestroy(Boolean destroy) {
        AdMobHelper.destroy = destroy;
    }

    public static Boolean isDestroy() {
        return destroy;
    }
}
