package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.x5.X5Browser;

/**
 * Progress and title of an X5Browser, fed by its WebChromeClient.
 */
public interface X5ChromeClientListener {
    /**
     * newProgress runs 0 to 100, as WebChromeClient reports it.
     */
    void pageProgressListener(X5Browser browser, int newProgress);

    void receivedTitleListener(X5Browser browser, String title);
}
