package com.telvolio.webapp.modes;

/**
 * Bus event asking for an app update check. Type 1 is posted after a tab's first load.
 */
public class CheckUpdate {
    /**
     * Set once; 1 after a tab's first load.
     */
    private final int type;

    public CheckUpdate(int type) {
        this.type = type;
    }
}
