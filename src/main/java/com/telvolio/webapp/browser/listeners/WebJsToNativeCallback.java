package com.telvolio.webapp.browser.listeners;

/**
 * Reached by the page as window.webToNavite.onWebShareInfo(title, content, imageUrl).
 * Called on the JavaBridge thread.
 */
public interface WebJsToNativeCallback {
    /**
     * Arguments arrive as the page passed them; a missing JS argument arrives as null.
     */
    void onWebShareInfo(String title, String content, String imageUrl);
}
