/*
 * Gives each tab page a companion object that shares the page, opens the image viewer and answers
 * the page's location requests. A static map ties each fragment to its hook: onCreateFragment
 * fills it, onDestory clears it, and of looks it up. For location, startLocation stores the
 * callback and mode, then either asks for permission or calls requestUpdates. requestUpdates
 * answers from a recent cached fix or registers the listener, and answerLocation posts {lat,lng}
 * to the page, stopping after one answer unless the request is continuous. A pending request
 * resumes only when the fragment forwards permission and activity results to the two result
 * methods.
 */
package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 每个 tab 页面 (WebFragment) 的扩展: 页面分享、图片浏览、页面定位 (JS getLocation).
 * 不订阅事件; {@link MainActivityHook} 通过 {@link #of(WebFragment)} 找到当前页面的 hook.
 */
public class WebFragmentHook {

    /** 定位权限 (由 Fragment 申请, 结果回到本 hook) */
    static final int REQUEST_LOCATION_PERMISSION = 132;
    /** 打开系统定位设置后返回 */
    static final int REQUEST_LOCATION_SETTINGS = 133;
    /** 一次定位时可直接使用的最近位置的最长时间 */
    private static final long LAST_LOCATION_MAX_AGE = 60 * 1000;
    /** 连续定位的最小间隔 */
    private static final long UPDATE_INTERVAL = 2000;

    /**
     * Holds the hook for each fragment, with the fragment as a weak key; filled in
     * onCreateFragment and read by of.
     */
    private static final Map<WebFragment, WebFragmentHook> HOOKS = new WeakHashMap<>();

    private WebFragment fragment;
    private Context appContext;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * A null value means no request is pending. Every path that gives up clears it, and
     * requestUpdates and answerLocation do nothing while it is null.
     */
    private String locationCallback;
    /**
     * Set from type > 0. It decides whether a cached fix may be used, which update interval
     * applies, and whether answering ends the request.
     */
    private boolean continuousLocation;

    /** 页面 hook, 没有时返回 null */
    static WebFragmentHook of(WebFragment fragment) {
        // A null fragment returns null without touching the map.
        return fragment == null ? null : HOOKS.get(fragment);
    }

    public void onCreateFragment(WebFragment fragment) {
        this.fragment = fragment;
        // Stays null when the fragment has no context yet; initLocation then does nothing and
        // location requests are dropped.
        this.appContext = fragment.getContext() == null ? null : fragment.getContext().getApplicationContext();
        // A second hook created for the same fragment replaces the first in the map.
        HOOKS.put(fragment, this);
    }

    /** 页面视图销毁 */
    public void onDestory() {
        // Runs before the fragment is cleared, so listener updates are removed and late fixes are
        // ignored.
        stopLocation();
        // Removes the entry only if it still points to this hook, so a late-destroyed older hook
        // does not unregister a newer one for the same fragment.
        if (fragment != null && HOOKS.get(fragment) == this) {
            HOOKS.remove(fragment);
        }
        fragment = null;
    }

    /** 页面开启定位功能时准备定位服务 */
    public void initLocation() {
        // Runs only once: a non-null locationManager marks the service as ready.
        if (appContext == null || locationManager != null) return;
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Runs on the main looper, which requestUpdates passes when it registers the
                // listener.
                answerLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
    }

    /**
     * JS getLocation: type 0 定位一次, 大于 0 连续定位直到取消; 结果 {lat,lng} 交给 callback.
     */
    void startLocation(int type, String callback) {
        // An empty callback is ignored, since the result would have nowhere to go.
        if (fragment == null || TextUtils.isEmpty(callback)) return;
        initLocation();
        if (locationManager == null) return;
        // Removes any earlier request's updates first, so a new call replaces the old one instead
        // of running both; the old callback is overwritten below.
        stopUpdates();
        locationCallback = callback;
        // For example, type 0 gives a one-shot request, while type 1 or 5 gives continuous
        // updates.
        continuousLocation = type > 0;
        if (!hasLocationPermission()) {
            // The request goes through the fragment, so its result must be forwarded to
            // onActivityResutlForPermission, which resumes with requestUpdates(true). The stored
            // callback waits until then.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        requestUpdates(true);
    }

    /** 停止定位 (JS 取消定位、页面销毁) */
    public void stopLocation() {
        // Unlike stopUpdates, this also clears the callback, so answerLocation drops any fix that
        // arrives later.
        stopUpdates();
        locationCallback = null;
    }

    private void stopUpdates() {
        if (locationManager != null && locationListener != null) {
            try {
                // Failures are only logged, so stopping never throws during page destruction.
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param openSettings 没有可用的定位方式时是否打开系统定位设置
     */
    private void requestUpdates(boolean openSettings) {
        // Also guards the resume paths: if stopLocation ran while waiting for permission or
        // settings, nothing is requested.
        if (fragment == null || locationCallback == null) return;
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) providers.add(provider);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (providers.isEmpty()) {
            AndroidUtils.showToast(appContext, "请打开定位服务");
            // On the first try it opens system settings and keeps the callback, so
            // onActivityResult can retry. The retry passes false, so a second failure clears the
            // callback instead of looping.
            if (openSettings && fragment.isAdded()) {
                fragment.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            } else {
                locationCallback = null;
            }
            return;
        }
        try {
            // For one-shot requests, the newest cached fix across enabled providers is used if it
            // is younger than LAST_LOCATION_MAX_AGE. For example, a fix 45000 ms old is under
            // 60000 and is answered at once; one 90000 ms old leads to an update request.
            if (!continuousLocation) {
                Location last = null;
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
                }
                if (last != null && System.currentTimeMillis() - last.getTime() < LAST_LOCATION_MAX_AGE) {
                    answerLocation(last);
                    return;
                }
            }
            for (String provider : providers) {
                // One-shot uses a minimum time of 0 to get the first fix soon; continuous uses
                // 2000 ms. Both providers share one listener, so in one-shot mode the first fix
                // from either answers, and stopLocation removes the listener from both.
                locationManager.requestLocationUpdates(provider, continuousLocation ? UPDATE_INTERVAL : 0, 0,
                        locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // A SecurityException, such as permission revoked after the check, ends the request.
            locationCallback = null;
        }
    }

    private void answerLocation(Location location) {
        if (fragment == null || locationCallback == null || location == null) return;
        String json = "{\"lat\":" + location.getLatitude() + ",\"lng\":" + location.getLongitude() + "}";
        String js = JavaScriptUtils.geneciCallbackFunction(locationCallback, json);
        JavaScriptUtils.postJsInWebView(appContext, fragment.getBrowser(), js);
        // Continuous requests keep listening until JS cancels or the page is destroyed.
        if (!continuousLocation) {
            stopLocation();
        }
    }

    /** 分享当前页面: 页面标题、页面描述 (没有时用地址)、当前地址 */
    public void getShare() {
        if (fragment == null || fragment.getContext() == null) return;
        Context context = fragment.getContext();
        String url = fragment.getUrl();
        String description = AppConfig.getInstance(context).description;
        // When the config description is empty, the page url is used as the share text.
        String content = TextUtils.isEmpty(description) ? url : description;
        WebUtils.share(context, new ShareItem(getPageTitle(context), content, null, url, ""), 0);
    }

    private String getPageTitle(Context context) {
        String title = null;
        ViewGroup browser = fragment.getBrowser();
        // Handles both the system WebView and the X5 WebView; any other browser view leaves the
        // title null.
        if (browser instanceof android.webkit.WebView) {
            title = ((android.webkit.WebView) browser).getTitle();
        } else if (browser instanceof com.tencent.smtt.sdk.WebView) {
            title = ((com.tencent.smtt.sdk.WebView) browser).getTitle();
        }
        // The title falls back from the page title, to the MainActivity title bar text, to the app
        // name.
        if (TextUtils.isEmpty(title) && fragment.getActivity() instanceof MainActivity
                && ((MainActivity) fragment.getActivity()).title != null) {
            title = ((MainActivity) fragment.getActivity()).title.getText().toString();
        }
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        return title;
    }

    /** 返回 true 表示已处理 */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings request is handled here; returning false lets the caller handle other
        // codes.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // 从定位设置返回, 再试一次 (仍未打开则放弃)
            requestUpdates(false);
            return true;
        }
        return false;
    }

    /** 浏览网页图片 */
    public void showWebImage(List<String> urls, List<String> titles, int index, int mode) {
        if (fragment == null || fragment.getContext() == null) return;
        openImages(fragment.getContext(), urls, titles, index, mode);
    }

    /**
     * 打开图片浏览页. mode 为屏幕方向: 1 竖屏, 2 横屏, 3 自动.
     * 标题按图片逐个对应, 数量不一致时补空或截断.
     */
    static void openImages(Context context, List<String> urls, List<String> titles, int index, int mode) {
        // A null or empty url list opens nothing.
        if (context == null || urls == null || urls.isEmpty()) return;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_image", new ArrayList<>(urls));
        if (titles != null) {
            ArrayList<String> imageTitles = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                // Titles are padded or cut to the url count. Example: 3 urls with titles ["a",
                // null] give ["a", "", ""].
                imageTitles.add(i < titles.size() && titles.get(i) != null ? titles.get(i) : "");
            }
            bundle.putStringArrayList("image_titles", imageTitles);
        }
        // An out-of-range index falls back to 0; for example, index 5 with 3 urls opens the first
        // image.
        bundle.putInt("index", index >= 0 && index < urls.size() ? index : 0);
        bundle.putString("orientation", String.valueOf(mode));
        Intent intent = new Intent(context, ViewPagerActivity.class);
        intent.putExtra("bundle", bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 返回 true 表示已处理 */
    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            boolean granted = false;
            // Any one granted permission is enough, matching the fine-or-coarse rule of
            // hasLocationPermission. An empty result array counts as denied.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) granted = true;
            }
            if (granted) {
                requestUpdates(true);
            } else {
                AndroidUtils.showToast(appContext, "没有定位权限");
                locationCallback = null;
            }
            return true;
        }
        return false;
    }
}
