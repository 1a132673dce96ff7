package com.telvolio.webapp.browser.listeners;

/**
 * Touch moves over a browser.
 */
public interface WebTouchLisetner {
    /**
     * @param scrollYDistance current Y minus the Y of the finger-down (negative when moving up)
     * @param isBottom        whether the page is scrolled to its bottom
     */
    void onTouchMoveWithCancel(float scrollYDistance, boolean isBottom);
}
