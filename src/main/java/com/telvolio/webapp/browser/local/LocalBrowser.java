/*
 * Extends the system WebView with the app's settings, its own WebViewClient and WebChromeClient,
 * and two JavaScript objects for the page. The clients read the listeners back through
 * package-private getters at event time, so listeners can be set or replaced after construction.
 * The chrome client also finds its upload handler through the callback given to setBridge. Scripts
 * go through postScript, which strips the prefix and moves to the main thread. Touch moves are
 * reported as the distance from the last finger-down, together with whether the page is at its
 * bottom.
 */
package com.telvolio.webapp.browser.local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.utils.HandlerUtils;

import java.io.File;

/**
 * The system WebView engine. It configures the settings and the two clients, exposes the page
 * bridge (window.local_telvolio_obj) and window.webToNavite, runs scripts and reports touch
 * moves. Every listener is optional.
 */
public class LocalBrowser extends WebView {
    /**
     * These are the window property names under which the page reaches the bridge and the share
     * object.
     */
    public static final String BRIDGE_NAME = "local_telvolio_obj";
    public static final String JS_TO_NATIVE_NAME = "webToNavite";

    /**
     * Receives the activity results nobody else consumed.
     */
    public interface ActivityResult {
        void run(int requestCode, int resultCode, Intent data);
    }

    public LocalBrowserClient localBrowserClient;
    /**
     * A result left over while a file input is open answers that input.
     */
    public final ActivityResult activityResult = new ActivityResult() {
        @Override
        public void run(int requestCode, int resultCode, Intent data) {
            // Turns the result into URIs and answers the pending file input. With no input
            // pending, nothing happens.
            localBrowserChromeClient.uploadFromResult(resultCode, data);
        }
    };
    private LocalBrowserChromeClient localBrowserChromeClient;
    private LocalBrowserClientListener browserListener;
    private LocalChromeClientListener chromeClientListener;
    private WebTouchLisetner touchListener;
    private WebViewJavaScripteCallback jsCallback;
    /**
     * Raw Y of the last ACTION_DOWN, the origin of every reported move distance.
     */
    private float downY;

    public LocalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
        // Both clients keep this browser and ask it for the listeners on each event instead of
        // copying them.
        localBrowserClient = new LocalBrowserClient(this);
        setWebViewClient(localBrowserClient);
        localBrowserChromeClient = new LocalBrowserChromeClient(this);
        setWebChromeClient(localBrowserChromeClient);
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets an https page load http resources. The setting
            // exists only from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // userAgentType other than "" / "0" turns on the custom user agent of the config
        AppConfig config = AppConfig.getInstance(getContext());
        // If customUa is empty, the engine's default user agent stays even when the type asks for
        // a custom one.
        if (!TextUtils.isEmpty(config.userAgentType) && !"0".equals(config.userAgentType)
                && !TextUtils.isEmpty(config.customUa)) {
            settings.setUserAgentString(config.customUa);
        }
    }

    /**
     * Exposes the bridge to the page as window.local_telvolio_obj.
     */
    public void setBridge(Activity activity, WebViewJavaScripteCallback callback) {
        this.jsCallback = callback;
        // The bridge only works with JavaScript on, so it is switched on again here in case the
        // settings changed after construction.
        getSettings().setJavaScriptEnabled(true);
        // The bridge gets the activity, this browser and the callback. Calling this again with the
        // same name replaces the earlier object.
        addJavascriptInterface(new Bridge(activity, this, callback), BRIDGE_NAME);
    }

    /**
     * Exposes window.webToNavite.onWebShareInfo(title, content, imageUrl) to the page.
     */
    public void setJsToNavite(Activity activity, WebJsToNativeCallback callback) {
        // A null callback is allowed; JsToNative then ignores the page's calls.
        addJavascriptInterface(new JsToNative(callback), JS_TO_NATIVE_NAME);
    }

    public void setVideoFullView(FrameLayout fullView) {
        localBrowserChromeClient.setVideoFullView(fullView);
    }

    public void setVideoFullViewCallback(LocalBrowserChromeClient.VideoFullScreenCallback callback) {
        localBrowserChromeClient.setVideoFullScreenCallback(callback);
    }

    public void setWebTouchLisetner(WebTouchLisetner touchListener) {
        this.touchListener = touchListener;
    }

    public void setBrowserLisetner(LocalBrowserClientListener listener) {
        this.browserListener = listener;
    }

    public void setBrowserChromeClientListener(LocalChromeClientListener listener) {
        this.chromeClientListener = listener;
    }

    LocalBrowserClientListener getBrowserLisetner() {
        return browserListener;
    }

    LocalChromeClientListener getBrowserChromeClientListener() {
        return chromeClientListener;
    }

    /**
     * The host given to setBridge when it handles the upload choices, else null.
     */
    UploadDialog.BrowserListener getUploadListener() {
        // Null makes onShowFileChooser decline the chooser, so file inputs only work when the
        // setBridge callback handles uploads.
        return jsCallback instanceof UploadDialog.BrowserListener ? (UploadDialog.BrowserListener) jsCallback : null;
    }

    DialogInterface.OnCancelListener getUploadCancelListener() {
        // Null here makes the chrome client use its own listener, which answers the file input
        // with no files.
        return jsCallback instanceof DialogInterface.OnCancelListener ? (DialogInterface.OnCancelListener) jsCallback : null;
    }

    public LocalBrowserChromeClient getLocalBrowserChromeClient() {
        return localBrowserChromeClient;
    }

    /**
     * @param useCache false makes the next load skip the cache (LOAD_NO_CACHE); the client
     *                 restores the default when that load finishes
     */
    public void cacheControl(boolean useCache) {
        getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Runs a script in the page on the UI thread. The "javascript:" prefix is optional.
     */
    public void postJs(String js) {
        postScript(js, new LocalBrowser.ScriptRunner() {
            @Override
            public void run(String code) {
                // The script's return value is thrown away, because the result callback is null.
                evaluateJavascript(code, null);
            }
        });
    }

    /**
     * Runs the code of a script.
     */
    public interface ScriptRunner {
        void run(String code);
    }

    /**
     * Hands js without its optional "javascript:" prefix to runner on the UI thread; an empty script
     * is dropped. Also used by X5Browser.
     */
    public static void postScript(String js, final ScriptRunner runner) {
        // Null or empty input is dropped before it is trimmed.
        if (TextUtils.isEmpty(js)) {
            return;
        }
        String script = js.trim();
        if (script.startsWith("javascript:")) {
            // Example: "  javascript:foo()  " trims to "javascript:foo()" and leaves "foo()". The
            // prefix check is case-sensitive.
            script = script.substring("javascript:".length());
        }
        // A bare "javascript:" leaves nothing to run.
        if (script.isEmpty()) {
            return;
        }
        final String code = script;
        // On the main thread the runner runs at once. From any other thread it is posted and runs
        // later, so callers cannot rely on it having finished.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runner.run(code);
        } else {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    runner.run(code);
                }
            });
        }
    }

    /**
     * Deletes the system WebView's cache directories.
     */
    public static void clearCacheFolder(Context context) {
        File cacheDir = context.getCacheDir();
        // Folder names under the app cache directory. Missing ones are skipped by deleteFile.
        String[] names = {"webviewCache", "WebView", "org.chromium.android_webview"};
        for (String name : names) {
            deleteFile(new File(cacheDir, name));
        }
    }

    private static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file or an unreadable folder, and then only the entry
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children are removed first because File.delete removes only empty directories.
        file.delete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // getActionMasked strips the pointer index, so a second finger (ACTION_POINTER_DOWN)
            // does not reset downY.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: a finger down at raw Y 800 that moves to 650 gives -150, an upward
                    // swipe.
                    touchListener.onTouchMoveWithCancel(ev.getRawY() - downY, isAtBottom());
                    break;
            }
        }
        // The event always continues to the WebView, so reporting never stops scrolling.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtBottom() {
        // Content height is scaled to view pixels and compared with the bottom edge of the visible
        // area, and a gap of up to 1 pixel still counts as the bottom. Example: content 1000 at
        // scale 2 gives 2000; a view of 1200 scrolled by 799 gives 2000 - 1999 = 1, so the result
        // is true.
        return getContentHeight() * getScale() - (getHeight() + getScrollY()) <= 1;
    }

    /**
     * The object behind window.webToNavite.
     */
    public static class JsToNative {
        private final WebJsToNativeCallback callback;

        protected JsToNative(WebJsToNativeCallback callback) {
            this.callback = callback;
        }

        /**
         * The annotation makes the method visible to the page from API 17 on. It runs on the
         * JavaBridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void onWebShareInfo(String title, String content, String imageUrl) {
            // With a null callback the page's call is ignored.
            if (callback != null) {
                callback.onWebShareInfo(title, content, imageUrl);
            }
        }
    }
}
