// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout), which no
// registry serves: the refresh container as its listener sees it.
package com.scwang.smartrefresh.layout.api;

/**
 * A pull-to-refresh container.
 */
public interface RefreshLayout {

    /**
     * Turns the pull gesture on or off.
     */
    void setEnableRefresh(boolean enabled);

    /**
     * Ends the running refresh and hides the indicator.
     */
    void finishRefresh(boolean success);
}
