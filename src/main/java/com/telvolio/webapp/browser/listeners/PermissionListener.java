package com.telvolio.webapp.browser.listeners;

import java.util.List;

/**
 * Result of a runtime permission request made for the page.
 */
public interface PermissionListener {
    /**
     * Called only for the requestCode given when the permissions were asked for.
     */
    void onGranted(int requestCode);

    /**
     * denied lists the permissions that were not granted for requestCode.
     */
    void onDenied(List<String> denied, int requestCode);
}
