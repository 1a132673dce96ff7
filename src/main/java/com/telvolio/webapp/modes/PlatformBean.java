/*
 * Immutable share-picker tile that pairs a SHARE_MEDIA target with its display name and icon
 * resource; all three fields are final and set only in the constructor.
 */
package com.telvolio.webapp.modes;

/**
 * One tile of the share picker.
 */
public class PlatformBean {
    private final SHARE_MEDIA platform;
    private final String platformName;
    private final int platformIcon;

    public PlatformBean(SHARE_MEDIA platform, String platformName, int platformIcon) {
        this.platform = platform;
        this.platformName = platformName;
        this.platformIcon = platformIcon;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    /** Drawable resource id. */
    public int getPlatformIcon() {
        return platformIcon;
    }
}
