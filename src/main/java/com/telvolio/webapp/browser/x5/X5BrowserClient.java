package com.telvolio.webapp.browser.x5;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.local.LocalBrowserClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * WebViewClient of X5Browser. Same rules as LocalBrowserClient: the URL rules apply, web pages
 * stay in the browser, other schemes go to their apps, and load events go to the browser's
 * X5BrowserClientListener.
 */
public class X5BrowserClient extends WebViewClient {
    /**
     * When set, the history is cleared after the next finished page.
     */
    public boolean clearHistory;
    private final X5Browser browser;

    public X5BrowserClient(X5Browser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener hears every navigation, including empty, blocked and rewritten ones.
        X5BrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageBeforeStartListeners(browser, url);
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Blocking is checked on the url as the page asked for it, before any rewrite. Returning
        // true cancels it.
        if (LocalBrowserClient.isBlocked(view.getContext(), url)) {
            return true;
        }
        String replaced = LocalBrowserClient.replaceUrl(url);
        if (replaced != null) {
            // The rewritten url loads in this X5 view, and true drops the original.
            view.loadUrl(replaced);
            return true;
        }
        if (LocalBrowserClient.isPageUrl(url)) {
            // Returning false lets the X5 view load a web page itself.
            return false;
        }
        // Other schemes always consume the navigation, even when no app opens them.
        LocalBrowserClient.openOutside(view.getContext(), url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        X5BrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageStartedListener(browser, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (clearHistory) {
            // The flag is reset first, so the history is cleared once per request.
            clearHistory = false;
            view.clearHistory();
        }
        // a no-cache reload (cacheControl(false)) lasts for one load only
        browser.cacheControl(true);
        X5BrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageReadyListener(browser, url);
        }
    }

    /**
     * Main-frame errors only (the request-based variant forwards those here).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The listener receives the failing url and the engine's error code.
        super.onReceivedError(view, errorCode, description, failingUrl);
        X5BrowserClientListener listener = browser.getBrowserLisetner();
        if (listener != null) {
            listener.pageErrorListener(browser, failingUrl, errorCode);
        }
    }
}
