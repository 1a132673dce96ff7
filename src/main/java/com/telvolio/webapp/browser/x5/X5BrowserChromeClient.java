package com.telvolio.webapp.browser.x5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.dialog.UploadDialog;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * WebChromeClient of X5Browser, like LocalBrowserChromeClient: progress and title go to the
 * X5ChromeClientListener, file inputs open the UploadDialog, geolocation waits for the location
 * permission (request 131) and full-screen video moves into the view given by setVideoFullView.
 */
public class X5BrowserChromeClient extends WebChromeClient {
    /**
     * Request code of the location permission asked for a page (answered through
     * setGeoPermissionsCallback).
     */
    public static final int GEO_PERMISSION_REQUEST = 131;

    private final X5Browser browser;
    private ValueCallback<Uri[]> uploadCallback;
    private boolean multipleUpload;
    private GeolocationPermissionsCallback geoCallback;
    private String geoOrigin;
    private FrameLayout fullView;
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    public X5BrowserChromeClient(X5Browser browser) {
        this.browser = browser;
    }

    void setVideoFullView(FrameLayout fullView) {
        this.fullView = fullView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        X5ChromeClientListener listener = browser.getBrowserChromeClientListener();
        if (listener != null) {
            listener.pageProgressListener(browser, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        X5ChromeClientListener listener = browser.getBrowserChromeClientListener();
        if (listener != null) {
            listener.receivedTitleListener(browser, title);
        }
    }

    // region 文件上传

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // a chooser still open is answered empty, the page allows only one
        cancelUpload();
        UploadDialog.BrowserListener uploadListener = browser.getUploadListener();
        // When false is returned the callback is not kept; cancelUpload above has already cleared
        // any earlier one.
        if (uploadListener == null) {
            return false;
        }
        uploadCallback = filePathCallback;
        // Missing params mean a single-file input.
        multipleUpload = fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        DialogInterface.OnCancelListener cancelListener = browser.getUploadCancelListener();
        if (cancelListener == null) {
            // The default cancel answers the input empty, so the page can open the chooser again.
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUpload();
                }
            };
        }
        new UploadDialog(browser.getContext(), uploadListener, cancelListener).show();
        return true;
    }

    /**
     * Whether the open file input accepts several files.
     */
    public boolean isMultipleUpload() {
        return multipleUpload;
    }

    /**
     * Answers the open file input with the chosen files (null means none).
     */
    public void uploadImage(Uri[] results) {
        // Each input is answered at most once; later calls do nothing.
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(results);
            uploadCallback = null;
        }
    }

    public void cancelUpload() {
        uploadImage(null);
    }

    /**
     * Answers the open file input from an activity result (data or clip data of an OK result).
     */
    void uploadFromResult(int resultCode, Intent data) {
        uploadImage(LocalBrowserChromeClient.resultUris(resultCode, data));
    }

    // endregion

    // region 定位权限

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        Context context = browser.getContext();
        // An already granted permission is answered at once. The last argument, false, tells the
        // engine not to remember the grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
            return;
        }
        Activity activity = LocalBrowserChromeClient.findActivity(context);
        // Without an activity the permission cannot be asked for, so the page is refused.
        if (activity == null) {
            callback.invoke(origin, false, false);
            return;
        }
        // Only one request is kept; a second prompt before the answer replaces the stored one.
        geoOrigin = origin;
        geoCallback = callback;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, GEO_PERMISSION_REQUEST);
    }

    /**
     * Grants the location to the page that asked for it once the permission was given.
     */
    public void setGeoPermissionsCallback() {
        if (geoCallback != null) {
            // The callback is cleared after use, so a later call grants nothing.
            geoCallback.invoke(geoOrigin, true, false);
            geoCallback = null;
            geoOrigin = null;
        }
    }

    // endregion

    // region 全屏视频

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // With no container, or with a video already full screen, the engine is told at once that
        // the view is hidden.
        if (fullView == null || customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        fullView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        // The view leaves the container before the callback, so the engine gets its view back into
        // an emptied container.
        fullView.removeView(customView);
        fullView.setVisibility(View.GONE);
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    // endregion
}
