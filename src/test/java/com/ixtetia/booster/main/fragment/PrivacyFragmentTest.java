/*
 * Tests the privacy tab and the web view cookie helper. Selecting tab 4 sets the toolbar title and
 * loads the policy page. Finishing the page load hides the progress dots, ok finishes the
 * activity, and destroying it puts the earlier toolbar title back. A url argument replaces the
 * page. WebViewLoader.getCookie is checked where one cookie's value equals another cookie's name
 * and where a value itself holds an equals sign.
 */
package com.ixtetia.booster.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixtetia.booster.main.AppTest;
import com.ixtetia.booster.main.activity.MainActivity;
import com.ixtetia.booster.main.utils.Helper;
import com.ixtetia.booster.main.view.WebViewLoader;
import com.ixtetia.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PrivacyFragmentTest extends AppTest {

    @Test
    public void privacyTabLoadsPolicyOkGoesBackAndTitleReturns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        advance(500);
        TextView title = main.findViewById(R.id.tv_toolbar);
        // Saved to compare with the title after the activity is destroyed.
        String boosterTitle = title.getText().toString();

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        advance(500);
        assertEquals(main.getString(R.string.privacy_police), title.getText().toString());
        WebView webView = main.findViewById(R.id.webView);
        assertEquals("https://sites.google.com/view/booster-pro-privacy-policy", shadowOf(webView).getLastLoadedUrl());
        // The page finishes loading: the progress dots go.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());

        main.findViewById(R.id.bt_ok).performClick();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity restores the title that was shown before the privacy tab.
        assertEquals(boosterTitle, title.getText().toString());
    }

    @Test
    public void urlArgumentReplacesThePolicyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(500);
        PrivacyFragment privacy = new PrivacyFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", "https://policy.example/terms");
        privacy.setArguments(arguments);
        // The fragment is opened with both flags false, then the url from its arguments should be
        // loaded.
        Helper.openFragment(main, privacy, false, false);
        advance(500);
        assertEquals("https://policy.example/terms",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void cookieIsReadByItsWholeName() {
        String site = "https://policy.example/";
        // The loader is built on a plain WebView; getCookie reads from the shared CookieManager.
        WebViewLoader loader = new WebViewLoader(new WebView(app), site, null);
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(site, "ref=session");
        // ref's value equals the name looked up, and session's value a=b holds its own equals
        // sign, so the value must come from the cookie whose whole name matches, split at its
        // first equals sign only.
        cookies.setCookie(site, "session=a=b");
        cookies.setCookie(site, "empty=");
        assertEquals("a=b", loader.getCookie(site, "session"));
        // A cookie with an empty value returns an empty string.
        assertEquals("", loader.getCookie(site, "empty"));
    }
}
