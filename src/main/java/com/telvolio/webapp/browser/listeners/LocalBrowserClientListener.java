package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * Page-load events of a LocalBrowser, fed by its WebViewClient.
 */
public interface LocalBrowserClientListener {
    /**
     * A navigation to url is about to start (shouldOverrideUrlLoading).
     */
    void pageBeforeStartListeners(LocalBrowser browser, String url);

    /**
     * The main frame failed to load; code is the WebViewClient error code (-7 is a timeout).
     */
    void pageErrorListener(LocalBrowser browser, String url, int code);

    /**
     * Every method gets the reporting browser, so one listener can serve several browsers.
     */
    void pageReadyListener(LocalBrowser browser, String url);

    void pageStartedListener(LocalBrowser browser, String url, Bitmap icon);
}
