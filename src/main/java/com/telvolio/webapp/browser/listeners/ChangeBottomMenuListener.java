package com.telvolio.webapp.browser.listeners;

import com.telvolio.webapp.modes.BottomMenuItemModel;

/**
 * Receives a bottom-menu item that the page changed through the bridge (JS setBottomMenu).
 */
public interface ChangeBottomMenuListener {
    /**
     * Called with the item after the page changed it.
     */
    void changeBottomMenu(BottomMenuItemModel model);
}
