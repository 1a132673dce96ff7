package com.telvolio.webapp.browser.local;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.dialog.UploadDialog;

/**
 * WebChromeClient of LocalBrowser: progress and title go to the LocalChromeClientListener, file
 * inputs open the UploadDialog, geolocation waits for the location permission (request 131) and
 * full-screen video moves into the view given by setVideoFullView.
 */
public class LocalBrowserChromeClient extends WebChromeClient {
    /**
     * Request code of the location permission asked for a page (answered through
     * setGeoPermissionsCallback).
     */
    public static final int GEO_PERMISSION_REQUEST = 131;

    public interface VideoFullScreenCallback {
        void onShowFull();

        void onHideFull();
    }

    private final LocalBrowser browser;
    private ValueCallback<Uri[]> uploadCallback;
    private boolean multipleUpload;
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigin;
    private FrameLayout fullView;
    private VideoFullScreenCallback videoCallback;
    private View customView;
    private CustomViewCallback customViewCallback;

    public LocalBrowserChromeClient(LocalBrowser browser) {
        this.browser = browser;
    }

    void setVideoFullView(FrameLayout fullView) {
        this.fullView = fullView;
    }

    void setVideoFullScreenCallback(VideoFullScreenCallback callback) {
        this.videoCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The listener is read on each event, so one set later receives every event after that.
        LocalChromeClientListener listener = browser.getBrowserChromeClientListener();
        if (listener != null) {
            listener.pageProgressListener(browser, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        LocalChromeClientListener listener = browser.getBrowserChromeClientListener();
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
        // Returning false makes the WebView cancel the input itself, so the callback is not kept.
        if (uploadListener == null) {
            return false;
        }
        uploadCallback = filePathCallback;
        // Without params the input counts as single-file.
        multipleUpload = fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        DialogInterface.OnCancelListener cancelListener = browser.getUploadCancelListener();
        // A host that does not handle cancel gets a listener that answers the input with no file,
        // so the page is not left waiting.
        if (cancelListener == null) {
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
        if (uploadCallback != null) {
            // The callback is cleared after use, so each file input is answered only once.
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
        uploadImage(resultUris(resultCode, data));
    }

    /**
     * The files of an activity result (data or clip data of an OK result, else null); also used by
     * X5BrowserChromeClient.
     */
    public static Uri[] resultUris(int resultCode, Intent data) {
        // A cancelled picker or missing data gives null, which the page reads as no file.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clipData = data.getClipData();
        // Clip data holds a multi-file pick and wins over getData when both are set.
        if (clipData != null && clipData.getItemCount() > 0) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() == null ? null : new Uri[]{data.getData()};
    }

    // endregion

    // region 定位权限

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Context context = browser.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // retain false means the grant is not remembered, so the page is asked again next
            // time.
            callback.invoke(origin, true, false);
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            // Without an activity no permission can be requested, so the page is refused at once.
            callback.invoke(origin, false, false);
            return;
        }
        // Only one request is held. A second prompt before the answer replaces the first, whose
        // callback is never invoked.
        geoOrigin = origin;
        geoCallback = callback;
        // The answer arrives in the activity's onRequestPermissionsResult with code 131. That
        // handler must call setGeoPermissionsCallback.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, GEO_PERMISSION_REQUEST);
    }

    /**
     * Grants the location to the page that asked for it once the permission was given.
     */
    public void setGeoPermissionsCallback() {
        // Does nothing when no request is pending, so extra calls are harmless.
        if (geoCallback != null) {
            geoCallback.invoke(geoOrigin, true, false);
            geoCallback = null;
            geoOrigin = null;
        }
    }

    /**
     * The activity context wraps, or null; also used by X5BrowserChromeClient.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            // Activity is itself a ContextWrapper, so the check comes before unwrapping.
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Unwrapping continues until an Activity is found or a context that is no wrapper
            // remains.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // endregion

    // region 全屏视频

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no full view, or a custom view already showing, the engine is told at once that the
        // view is hidden.
        if (fullView == null || customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        fullView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullView.setVisibility(View.VISIBLE);
        if (videoCallback != null) {
            videoCallback.onShowFull();
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown, including after a refused show, is ignored.
        if (customView == null) {
            return;
        }
        fullView.removeView(customView);
        fullView.setVisibility(View.GONE);
        customView = null;
        if (customViewCallback != null) {
            // The engine is told only after the view is removed, and once, since the callback is
            // cleared.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (videoCallback != null) {
            videoCallback.onHideFull();
        }
    }

    // endregion
}
