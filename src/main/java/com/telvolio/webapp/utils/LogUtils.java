/*
 * Thin wrappers over android.util.Log under one fixed tag; each passes its message through
 * String.valueOf, so a null message is logged as the text "null", and log(tag, msg) falls back to
 * that tag when tag is null.
 */
package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * Log wrappers.
 */
public final class LogUtils {

    private static final String TAG = "telvolio";

    private LogUtils() {
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
