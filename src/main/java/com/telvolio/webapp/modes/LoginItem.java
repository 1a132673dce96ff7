package com.telvolio.webapp.modes;

/**
 * Login request from the page: {"platform": "QQ|WEIXIN|SINA", "forwardurl": ..., "callbackMethod": ...}.
 */
public class LoginItem {
    /**
     * Taken as the page sends it; it is not checked against QQ, WEIXIN or SINA here.
     */
    public String platform;
    /** Page opened after a successful login. */
    public String forwardurl;
    /** JS function called after a successful login. */
    public String callbackMethod;

    public String getPlatform() {
        return platform;
    }
}
