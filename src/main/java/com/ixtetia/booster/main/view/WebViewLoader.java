/*
 * Sets up a caller-supplied WebView and loads a URL into it as soon as the loader is constructed,
 * reporting through one Handler.Callback. createWebView turns on JavaScript, cookies including
 * third-party ones, and mixed-content compatibility. It also clears the in-memory cache and
 * installs the client, which keeps every navigation inside the same WebView. The callback receives
 * a null message on the first page finish and on every load or HTTP error, so it can fire more
 * than once. onBackPressed and getCookie are helpers for the hosting screen.
 */
package com.ixtetia.booster.main.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtetia.booster.main.utils.LogDebug;

public class WebViewLoader {
    private WebView webView;
    private String baseUrl = "";
    private String redir = "successfully";
    Handler.Callback callback;
    /**
     * Set by the first onPageFinished and never reset, so later page loads are not reported.
     */
    private  Boolean isPageFinished = false;


    public WebViewLoader(WebView webView, String url, Handler.Callback callback) {
        this.webView = webView;
        this.callback = callback;
        createWebView(url);
    }

    private WebView createWebView(String url){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView ,true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setFocusableInTouchMode(true);
        // Passing false clears only the in-memory cache, not disk files.
        webView.clearCache(false);
        webView.setWebViewClient(client);
        webView.loadUrl(url);

        return webView;
    }

    /**
     * Returns false when it went back in the WebView's history, and true when there is no history
     * left so the caller can handle the press itself.
     */
    public Boolean onBackPressed() {
        if ((webView != null) && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * The value of the first "name=value" pair named CookieName, which may be empty or hold "=".
     * Returns null when the site has no cookies or no pair matches.
     */
    public String getCookie(String siteName, String CookieName) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String CookieValue = null;
        String cookies = cookieManager.getCookie(siteName);
        if (cookies == null) return null;
        // Cookies arrive as "a=1; b=2", so pairs are split on ';' and trimmed; a pair without '='
        // is skipped.
        String[] pairs = cookies.split(";");
        for (String pair : pairs) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals(CookieName)) {
                CookieValue = nameValue[1];
                break;
            }
        }

        return CookieValue;
    }

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            LogDebug.Log("onPageStarted() url: " +url);
            if (url.equals(baseUrl + redir)) {

            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl()+"";

            LogDebug.Log("shouldOverrideUrlLoading() url: " +url);

            // Every requested URL is loaded in this same WebView and true is returned, so no link
            // opens outside it.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (isPageFinished) return;

            LogDebug.Log("onPageFinished() url: " +url);

            isPageFinished = true;

            if (callback != null){
                callback.handleMessage(null);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogDebug.Log("onReceivedError()");
            if (callback != null){
                callback.handleMessage(null);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // The HTTP status code is only logged; the callback still gets a null message, just as
            // on a finish, so it cannot tell success from failure.
            LogDebug.Log("onReceivedHttpError() errorResponse: "+errorResponse.getStatusCode());
            if (callback != null){
                callback.handleMessage(null);
            }
        }
    };
}
