package com.telvolio.webapp.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main Looper, for work that bridge and worker threads hand to the UI.
 */
public final class HandlerUtils {

    private static Handler handler;

    private HandlerUtils() {
    }

    /**
     * Synchronized so two threads asking at once never build two handlers.
     */
    public static synchronized Handler getMainHandler() {
        Looper main = Looper.getMainLooper();
        // The handler is built on first use and bound only to the main Looper.
        if (handler == null || handler.getLooper() != main) {
            handler = new Handler(main);
        }
        return handler;
    }
}
