package com.telvolio.webapp.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.telvolio.webapp.fragment.WebFragment;

/**
 * Loads the start page into the first tab. A start page in shared storage (file:// on external
 * storage) needs the storage permission: load asks for it (request 120, or the settings screen
 * with 1200 when it was refused for good), and MainActivity answers the grant with retryLoad.
 */
public class HomePageLoader {

    /** MainActivity tags its tabs "tab" + index. */
    private static final String FIRST_TAB_TAG = "tab0";

    private Activity activity;
    private String url;

    public HomePageLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(String url) {
        // The URL is kept even when loading stops here, so retryLoad can use it after the grant.
        this.url = url;
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // checkPermission returns false while it is asking. The page then waits for retryLoad
        // instead of loading without access.
        if (needsStorage(url) && !PermissionUtils.checkPermission(activity, true, 120, 1200)) {
            return;
        }
        loadIntoFirstTab();
    }

    /** Loads the last start page again, after the storage permission was granted. */
    public void retryLoad() {
        if (activity != null && !TextUtils.isEmpty(url)) {
            loadIntoFirstTab();
        }
    }

    /**
     * After this, load and retryLoad do nothing.
     */
    public void release() {
        activity = null;
    }

    /**
     * A first tab whose page is not built yet loads its URL itself when it is (MainActivity puts
     * it in the tab's arguments), so only a built page is told to load.
     */
    private void loadIntoFirstTab() {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(FIRST_TAB_TAG);
        // A null view means the page is not built or has been torn down. Such a tab loads from its
        // arguments when it is built.
        if (fragment instanceof WebFragment && fragment.getView() != null) {
            ((WebFragment) fragment).loadUrl(url);
        }
    }

    private static boolean needsStorage(String url) {
        if (!url.startsWith("file://")) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        return path.startsWith(external) || path.startsWith("/sdcard") || path.startsWith("/storage/");
    }
}
