/*
 * Watches the external image table and tells the page about new screenshots. On each change the
 * observer finds the newest image, keeps it only if it was added within MAX_AGE_SECONDS and its
 * path contains a keyword, and skips it when it equals lastPath. It then builds a JavaScript call
 * to the stored callback and posts it to MainActivity's WebFragment browser. callback and lastPath
 * are static, so all registered observers share them. The returned observer must be kept and later
 * passed to unregister.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.fragment.WebFragment;

import java.util.Locale;

/**
 * Watches the external images for screenshots while the page listens for them
 * (`screenshortLinstener`). Each new screenshot's path is passed to the page's callback.
 */
public final class ContentObserverUtils {

    /** An image added longer ago than this is not a new screenshot. */
    private static final long MAX_AGE_SECONDS = 10;

    /**
     * Matched against the lowercased path. Lowercasing leaves the non-ASCII keywords unchanged.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screencap", "截屏", "截图"};

    /** The page callback that gets the screenshot path. */
    private static String callback;
    /**
     * The newest path already reported. The media store can signal several changes for one insert,
     * and this value stops a second callback for the same file. Being static, it survives
     * re-registration.
     */
    private static String lastPath;

    private ContentObserverUtils() {
    }

    /** Keeps callback for the screenshots, then registers as register(Activity). */
    public static ContentObserver register(Activity activity, String callback) {
        // Stored before registering, so changes that arrive right away already find the callback.
        ContentObserverUtils.callback = callback;
        return register(activity);
    }

    /** Starts watching; the returned observer is passed to unregister when done. */
    public static ContentObserver register(final Activity activity) {
        // The main handler runs onChange on the UI thread, so the image query below also runs
        // there.
        ContentObserver observer = new ContentObserver(HandlerUtils.getMainHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The older single-argument callback forwards to the two-argument one; the URI is
                // ignored either way.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestScreenshot(activity);
                if (path != null && !path.equals(lastPath)) {
                    lastPath = path;
                    notifyPage(activity, path);
                }
            }
        };
        try {
            activity.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return observer;
    }

    public static void unregister(ContentResolver resolver, ContentObserver observer) {
        // Null arguments are ignored, so callers can unregister without checking first.
        if (resolver == null || observer == null) {
            return;
        }
        try {
            resolver.unregisterContentObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Path of the newest image, when it was added just now and looks like a screenshot. */
    private static String latestScreenshot(Activity activity) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // DATE_ADDED counts seconds, so the milliseconds are divided. Added at 1000 with now
            // at 1008 gives 8, which is within 10 and accepted.
            long now = System.currentTimeMillis() / 1000;
            if (TextUtils.isEmpty(path) || Math.abs(now - added) > MAX_AGE_SECONDS) {
                return null;
            }
            String lower = path.toLowerCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    return path;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void notifyPage(Activity activity, String path) {
        // With no callback or a non-MainActivity host, the path is dropped, yet lastPath has
        // already been set, so it is not offered again.
        if (TextUtils.isEmpty(callback) || !(activity instanceof MainActivity)) {
            return;
        }
        WebFragment fragment = ((MainActivity) activity).getWebFragment();
        if (fragment == null) {
            return;
        }
        // The callback name and path are passed to JavaScriptUtils, which builds the call and runs
        // it in the fragment's browser.
        String js = JavaScriptUtils.geneciCallbackFunction(callback, path);
        JavaScriptUtils.postJsInWebView(activity, fragment.getBrowser(), js);
    }
}
