package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.browser.local.LocalBrowser;

/**
 * Progress and title of a LocalBrowser, fed by its WebChromeClient.
 */
public interface LocalChromeClientListener {
    /**
     * newProgress runs 0 to 100, as WebChromeClient reports it.
     */
    void pageProgressListener(LocalBrowser browser, int newProgress);

    void receivedTitleListener(LocalBrowser browser, String title);
}
