package com.telvolio.webapp.browser.x5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.UploadDialog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The Tencent X5 engine (it falls back to the system WebView when no X5 core is present). Same
 * own members as LocalBrowser: settings and clients, the page bridge
 * (window.local_telvolio_obj) and window.webToNavite, scripts and touch moves. Every listener is
 * optional.
 */
public class X5Browser extends WebView {
    /**
     * Pages call the bridge by this name, so renaming it breaks their scripts.
     */
    public static final String BRIDGE_NAME = "local_telvolio_obj";
    /**
     * Pages call window.webToNavite by this name.
     */
    public static final String JS_TO_NATIVE_NAME = "webToNavite";

    /**
     * Receives the activity results nobody else consumed.
     */
    public interface ActivityResult {
        void run(int requestCode, int resultCode, Intent data);
    }

    public X5BrowserClient x5BrowserClient;
    /**
     * A result left over while a file input is open answers that input.
     */
    public final ActivityResult activityResult = new ActivityResult() {
        @Override
        public void run(int requestCode, int resultCode, Intent data) {
            // The requestCode is not checked. With no file input open, uploadImage does nothing.
            x5BrowserChromeClient.uploadFromResult(resultCode, data);
        }
    };
    private X5BrowserChromeClient x5BrowserChromeClient;
    private X5BrowserClientListener browserListener;
    private X5ChromeClientListener chromeClientListener;
    private WebTouchLisetner touchListener;
    private WebViewJavaScripteCallback jsCallback;
    private float downY;

    public X5Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The settings come before the clients; none of them depends on a client.
        initSettings();
        x5BrowserClient = new X5BrowserClient(this);
        setWebViewClient(x5BrowserClient);
        x5BrowserChromeClient = new X5BrowserChromeClient(this);
        setWebChromeClient(x5BrowserChromeClient);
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
        // setMixedContentMode exists from API 21. With ALWAYS_ALLOW, https pages may load http
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // userAgentType other than "" / "0" turns on the custom user agent of the config
        AppConfig config = AppConfig.getInstance(getContext());
        // An empty customUa also keeps the engine's default user agent.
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
        // JavaScript is enabled again because the bridge can only be reached from script.
        getSettings().setJavaScriptEnabled(true);
        // Interfaces added with addJavascriptInterface appear in pages loaded after this call.
        addJavascriptInterface(new Bridge(activity, this, callback), BRIDGE_NAME);
    }

    /**
     * Exposes window.webToNavite.onWebShareInfo(title, content, imageUrl) to the page.
     */
    public void setJsToNavite(Activity activity, WebJsToNativeCallback callback) {
        addJavascriptInterface(new JsToNative(callback), JS_TO_NATIVE_NAME);
    }

    public void setVideoFullView(FrameLayout fullView) {
        x5BrowserChromeClient.setVideoFullView(fullView);
    }

    public void setWebTouchLisetner(WebTouchLisetner touchListener) {
        this.touchListener = touchListener;
    }

    public void setBrowserLisetner(X5BrowserClientListener listener) {
        this.browserListener = listener;
    }

    public void setBrowserChromeClientListener(X5ChromeClientListener listener) {
        this.chromeClientListener = listener;
    }

    X5BrowserClientListener getBrowserLisetner() {
        return browserListener;
    }

    X5ChromeClientListener getBrowserChromeClientListener() {
        return chromeClientListener;
    }

    /**
     * The host given to setBridge when it handles the upload choices, else null.
     */
    UploadDialog.BrowserListener getUploadListener() {
        // Without such a host, onShowFileChooser returns false and the engine handles the input
        // itself.
        return jsCallback instanceof UploadDialog.BrowserListener ? (UploadDialog.BrowserListener) jsCallback : null;
    }

    DialogInterface.OnCancelListener getUploadCancelListener() {
        // Without one, the chrome client uses its own cancel listener, which answers the input
        // empty.
        return jsCallback instanceof DialogInterface.OnCancelListener ? (DialogInterface.OnCancelListener) jsCallback : null;
    }

    public X5BrowserChromeClient getX5BrowserChromeClient() {
        return x5BrowserChromeClient;
    }

    /**
     * Loads url; a null or empty url is ignored.
     */
    public void loadBaseUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * @param useCache false makes the next load skip the cache (LOAD_NO_CACHE); the client
     *                 restores the default when that load finishes
     */
    public void cacheControl(boolean useCache) {
        // LOAD_NO_CACHE fetches from the network and ignores cached copies.
        getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Runs a script in the page on the UI thread. The "javascript:" prefix is optional.
     */
    public void postJs(String js) {
        LocalBrowser.postScript(js, new LocalBrowser.ScriptRunner() {
            @Override
            public void run(String code) {
                evaluateJavascript(code, null);
            }
        });
    }

    /**
     * Clears the X5 (or, without an X5 core, the system) WebView caches; cookies are kept.
     */
    public static void clearCacheFolder(Context context) {
        QbSdk.clearAllWebViewCache(context, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Moves are tracked only while a touch listener is set. Raw Y is in screen coordinates, so
        // scrolling the view does not shift it.
        if (touchListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A positive distance means the finger moved down since ACTION_DOWN.
                    touchListener.onTouchMoveWithCancel(ev.getRawY() - downY, isAtBottom());
                    break;
            }
        }
        // The event always reaches the WebView; the listener never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtBottom() {
        // Content height times scale gives view pixels. For example, 1000 at scale 2 is 2000, and
        // height 800 with scrollY 1199 leaves 1, which counts as the bottom. The 1 px tolerance
        // absorbs float rounding.
        return getContentHeight() * getScale() - (getHeight() + getWebScrollY()) <= 1;
    }

    /**
     * The object behind window.webToNavite, the same as LocalBrowser's.
     */
    public static class JsToNative extends LocalBrowser.JsToNative {
        /**
         * The package-private constructor means only setJsToNavite creates it.
         */
        JsToNative(WebJsToNativeCallback callback) {
            super(callback);
        }
    }
}
