package com.telvolio.webapp.component;

import com.telvolio.webapp.modes.SHARE_MEDIA;

import java.util.Map;

/**
 * Receives the outcome of a third-party sign-in started by {@link com.telvolio.webapp.share.LoginHelper}.
 * MainActivity implements it.
 */
public interface LoginListener {

    /**
     * @param type        the kind of sign-in, 0: through the platform's own sign-in
     * @param redirectUrl page to open with the user's data appended, may be empty
     * @param callback    JS function that receives the user's data when there is no redirect
     * @param platform    the platform that signed the user in
     * @param uid         the user's id (openid) on that platform
     * @param info        the platform's user data; mutable, the listener adds to it
     */
    void loginSuccess(int type, String redirectUrl, String callback, SHARE_MEDIA platform,
                      String uid, Map<String, Object> info);

    /**
     * Receives a failed sign-in; msg describes the failure.
     */
    void loginError(String msg);
}
