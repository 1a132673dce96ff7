package com.telvolio.webapp.modes;

/**
 * Share targets. Page platform names are matched to these names ignoring case.
 */
public enum SHARE_MEDIA {
    /**
     * Page platform names are matched to these constant names, so renaming one changes which page
     * value selects it.
     */
    WEIXIN,
    WEIXIN_TIMELINE,
    QQ,
    QZONE,
    SINA,
    COPY,
    BROWSER
}
