package com.telvolio.webapp.fragment;

import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * Implemented by tab pages: called when a tab is tapped again or changed from JS.
 */
public interface BrowserCallback {

    /**
     * @param item     the tapped tab
     * @param position its index; pages of other tabs ignore the call
     * @param reload   true loads the tab url, false acts by the item's reselect mode
     */
    void onTabReselect(LayoutItem item, int position, boolean reload);
}
