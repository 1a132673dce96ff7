package com.telvolio.webapp.browser.listeners;

/**
 * Told the label of the new network type when connectivity changes.
 */
public interface NetChangeListeners {
    void onNetType(String type);
}
