package com.telvolio.webapp.browser.listeners;

import android.graphics.Bitmap;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * Page-load events of an X5Browser, fed by its WebViewClient.
 */
public interface X5BrowserClientListener {
    /**
     * A navigation to url is about to start (shouldOverrideUrlLoading).
     */
    void pageBeforeStartListeners(X5Browser browser, String url);

    /**
     * The main frame failed to load; code is the WebViewClient error code (-7 is a timeout).
     */
    void pageErrorListener(X5Browser browser, String url, int code);

    /**
     * Every method gets the reporting browser, so one listener can serve several browsers.
     */
    void pageReadyListener(X5Browser browser, String url);

    void pageStartedListener(X5Browser browser, String url, Bitmap icon);
}
