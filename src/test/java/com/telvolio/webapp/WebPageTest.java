/*
 * Robolectric tests of the tab page (WebFragment) inside MainActivity. The shadow WebView loads
 * nothing, so the tests fire the WebViewClient and WebChromeClient callbacks themselves. start()
 * must run first: it sets main and w, which every helper uses. started, progress and finished
 * replay a load in order, each idling the main looper so posted work runs. Page replaces the
 * system WebView's shadow: it reports a progress value the test sets and records every evaluated
 * script in a static list, which setUp clears. Tests change AppConfig fields before start() or
 * between replayed loads.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.Gravity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.component.QRScanActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.share.LoginHelper;
import com.telvolio.webapp.share.ShareManager;
import com.telvolio.webapp.utils.WebUtils;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.db.model.IpRecord;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tab page (WebFragment) on both engines, fed with the WebView's own client callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageTest.Page.class)
public class WebPageTest {
    /** The system WebView, which also reports the progress it gave the chrome client and keeps every script run. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow instance. progress() sets it before the
         * callback, so getProgress agrees with the value reported.
         */
        static int progress;
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        protected int getContentHeight() {
            // A fixed page size, so code that reads the page's height or zoom gets stable values.
            return 5000;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }

        @Implementation
        protected void evaluateJavascript(String js, ValueCallback<String> cb) {
            // Recorded, then passed on, so the base shadow still tracks the last script for
            // TestApp.lastJs.
            scripts.add(js);
            super.evaluateJavascript(js, cb);
        }
    }

    private Context app;
    private AppConfig cfg;
    private MainActivity main;
    private WebView w;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cfg = AppConfig.getInstance(app);
        // The load-timeout dialog stays off unless a test turns it on; only the timeout test does.
        cfg.timeoutEnabled = false;
        Page.scripts.clear();
        Page.progress = 0;
    }

    @After
    public void tearDown() {
        TestApp.finishAll();
    }

    private WebFragment start() {
        main = TestApp.startMain();
        WebFragment f = main.getWebFragment();
        // The X5 engine's view when that engine is active, otherwise the local browser. Either way
        // it is the system WebView that Page shadows.
        w = f.getX5Browser() != null ? (WebView) f.getX5Browser().getView() : (WebView) f.getLocalBrowser();
        return f;
    }

    private ShadowWebView sw() {
        return shadowOf(w);
    }

    private void started(String url) {
        w.loadUrl(url);
        // loadUrl only records the URL in the shadow, so onPageStarted is fired by hand.
        sw().getWebViewClient().onPageStarted(w, url, null);
        TestApp.idle();
    }

    private void progress(int p) {
        Page.progress = p;
        // Set before the callback so code that calls getProgress inside it sees the same number.
        sw().getWebChromeClient().onProgressChanged(w, p);
        TestApp.idle();
    }

    private void finished() {
        sw().getWebViewClient().onPageFinished(w, w.getUrl());
        TestApp.idle();
    }

    private void offline() {
        // No active network makes the app's connectivity checks report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * A depth-first search for the first TextView whose text equals the given text; returns null
     * if there is none.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean showing(String text) {
        // Only the most recently shown dialog is inspected.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && byText(d.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void tabPageLoadsStartUrlShowsProgressAndInjectsAfterLoad() {
        WebFragment f = start();
        // The default configuration uses the local engine, so there is no X5 browser.
        assertNull(f.getX5Browser());
        assertEquals("https://example.com/", sw().getLastLoadedUrl());
        ProgressBar bar = main.findViewById(R.id.webProgress);
        started("https://example.com/");
        progress(50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(50, bar.getProgress());
        // At 50% nothing has been injected yet. Reaching 80% runs three scripts: the injected
        // script, the injectOk call through the bridge, and the video script without its
        // "javascript:" prefix.
        assertTrue(Page.scripts.isEmpty());
        progress(80);
        assertEquals(3, Page.scripts.size());
        assertTrue(Page.scripts.get(0).contains("Injected by WebFragment"));
        assertEquals("(!function(){window.local_telvolio_obj.injectOk();}())", Page.scripts.get(1));
        assertEquals(JavaScriptUtils.videoJS.substring("javascript:".length()), Page.scripts.get(2));
        progress(100);
        progress(100);
        // Two more 100% callbacks add no scripts, so injection happens once per load.
        assertEquals(3, Page.scripts.size());
        // The progress bar hides only after a delay; 900 ms of looper time covers it.
        TestApp.idleFor(900);
        assertEquals(View.GONE, bar.getVisibility());

        offline();
        started("https://example.com/a");
        // Starting a page while offline shows the offline toast.
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void x5EngineLoadsWithLoadingDialogAndHandsLinksOut() {
        // webType "1" selects the X5 engine, and with loadType "1" a LoadingDialog appears when a
        // page starts.
        cfg.webType = "1";
        cfg.loadType = "1";
        cfg.x5VideoFull = true;
        WebFragment f = start();
        assertNotNull(f.getX5Browser());
        assertEquals("https://example.com/", sw().getLastLoadedUrl());
        started("https://example.com/");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        progress(95);
        // 95% plus 1.1 s of looper time is enough for the injectOk call to run on this engine.
        TestApp.idleFor(1100);
        assertTrue(Page.scripts.contains("(!function(){window.local_telvolio_obj.injectOk();}())"));
        finished();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // tel: links are taken from the WebView and started as an activity. https links return
        // false and load in place.
        assertTrue(sw().getWebViewClient().shouldOverrideUrlLoading(w, "tel:10086"));
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(sw().getWebViewClient().shouldOverrideUrlLoading(w, "https://example.com/x"));
    }

    private boolean waitDialog(Dialog before, String text, long ms) throws InterruptedException {
        // Polls every 100 ms of wall time. It succeeds only when the latest dialog is a new one,
        // not before, and shows the text, so a dialog left over from an earlier step does not
        // count.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            TestApp.idle();
            if (ShadowDialog.getLatestDialog() != before && showing(text)) return true;
        }
        return false;
    }

    @Test
    public void loadTimeoutShowsFailedLoadDialogWhoseButtonReloads() throws Exception {
        cfg.timeoutEnabled = true;
        // Short limits for the two stages. The test expects the failure dialog when a load stalls
        // at 10% or at 80%, and none once it reaches 100%.
        cfg.loadingTime70 = "1";
        cfg.loadingTime100 = "2";
        start();
        started("https://example.com/");
        progress(10);
        assertTrue(waitDialog(null, "数据加载失败", 4000));
        int reloads = sw().getReloadInvocations();
        // The dialog's reload button calls reload exactly once.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新加载").performClick();
        assertEquals(reloads + 1, sw().getReloadInvocations());
        Dialog first = ShadowDialog.getLatestDialog();
        // A second load after the first dialog. Passing first to waitDialog means only a newly
        // shown dialog counts.
        started("https://example.com/");
        progress(80);
        assertTrue(waitDialog(first, "数据加载失败", 5000));
        Dialog second = ShadowDialog.getLatestDialog();
        started("https://example.com/");
        progress(100);
        assertFalse(waitDialog(second, "数据加载失败", 3000));
    }

    @Test
    public void loadErrorShowsErrorPageWhoseReloadReloads() {
        WebFragment f = start();
        String url = "https://example.com/";
        started(url);
        // The error is recorded, and after onPageFinished the WebView hides in favour of the error
        // view, which shows the numeric code.
        sw().getWebViewClient().onReceivedError(w, -7, "timeout", url);
        finished();
        View page = f.getView();
        assertEquals(View.GONE, w.getVisibility());
        assertEquals("错误代码: -7", ((TextView) page.findViewById(R.id.errorCode)).getText().toString());
        assertEquals("网络连接超时", ((TextView) page.findViewById(R.id.error)).getText().toString());
        int reloads = sw().getReloadInvocations();
        page.findViewById(R.id.reload).performClick();
        assertEquals(reloads + 1, sw().getReloadInvocations());
        // A clean load afterwards shows the WebView again and hides the error view.
        started(url);
        finished();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertFalse(page.findViewById(R.id.error).isShown());

        sw().getWebViewClient().onReceivedError(w, -2, "host", url);
        assertEquals("连接错误", ((TextView) page.findViewById(R.id.error)).getText().toString());
        offline();
        // The same code -2 gives a different message once offline, so connectivity is checked when
        // the error arrives.
        sw().getWebViewClient().onReceivedError(w, -2, "host", url);
        assertEquals("网络错误", ((TextView) page.findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void pullToRefreshReloadsFinishesAndIsSwitchedByConfigPageAndJs() {
        cfg.loadType = "1";
        start();
        SmartRefreshLayout r = main.findViewById(R.id.refreshLayout);
        // The refresh listener is read from the layout's private mListener field and called
        // directly, as a pull gesture would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(r, "mListener");
        r.setRefreshing(true);
        pull.onRefresh();
        assertEquals(1, sw().getReloadInvocations());
        // A refresh reloads while bypassing the cache. The finished load restores LOAD_DEFAULT and
        // ends the refreshing state.
        assertEquals(WebSettings.LOAD_NO_CACHE, w.getSettings().getCacheMode());
        Dialog before = ShadowDialog.getLatestDialog();
        started("https://example.com/");
        // No new loading dialog appears for a load that a refresh started.
        assertSame(before, ShadowDialog.getLatestDialog());
        finished();
        assertFalse(r.isRefreshing());
        assertEquals(WebSettings.LOAD_DEFAULT, w.getSettings().getCacheMode());
        r.setRefreshing(true);
        sw().getWebViewClient().onReceivedError(w, -2, "host", "https://example.com/");
        // A load error also ends the refreshing state.
        assertFalse(r.isRefreshing());
        offline();
        r.setRefreshing(true);
        pull.onRefresh();
        assertFalse(r.isRefreshing());
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        // An offline pull shows the toast and stops refreshing without reloading; the count stays
        // at 1.
        assertEquals(1, sw().getReloadInvocations());

        cfg.refreshEnabled = false;
        started("https://example.com/other");
        progress(50);
        // refreshEnabled is read on each progress callback, so changing it mid-page takes effect
        // on the next progress call.
        assertFalse(r.isEnabled());
        cfg.refreshEnabled = true;
        progress(60);
        assertTrue(r.isEnabled());
        started("https://example.com/detail/1");
        progress(50);
        // The detail URL matches a page rule that turns refresh off, and the /me page turns it
        // back on.
        assertFalse(r.isEnabled());
        started("https://example.com/me");
        progress(50);
        assertTrue(r.isEnabled());
        // After the page calls downRefresh with "0", "1", a later unrelated page also has refresh
        // off.
        TestApp.bridge(main).downRefresh("0", "1");
        started("https://example.com/other");
        progress(50);
        assertFalse(r.isEnabled());
    }

    @Test
    public void browserClientBlocksReplacesAndHandsSchemesToApps() {
        // A blocked host and a stored IP record, both of which the client must refuse.
        cfg.blockedUrls = new ArrayList<>(Arrays.asList("ads.example"));
        MainApplication.ipDao.insert(new IpRecord("198.51.100.7"));
        start();
        WebViewClient c = sw().getWebViewClient();
        assertTrue(c.shouldOverrideUrlLoading(w, "https://ads.example/x"));
        assertTrue(c.shouldOverrideUrlLoading(w, "http://198.51.100.7/x"));
        // Refused URLs return true and load nothing; the last load is still the start page.
        assertEquals("https://example.com/", sw().getLastLoadedUrl());
        assertTrue(c.shouldOverrideUrlLoading(w, "http://example.com/p?q=1"));
        // An http URL on the main host is loaded again as https, and the call returns true.
        assertEquals("https://example.com/p?q=1", sw().getLastLoadedUrl());
        assertFalse(c.shouldOverrideUrlLoading(w, "https://example.org/"));
        // Other hosts are left to the WebView, and no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        for (String u : new String[]{"tel:10086", "sms:10086", "mailto:a@example.com", "weixin://dl/scan"}) {
            assertTrue(c.shouldOverrideUrlLoading(w, u));
            Intent i = shadowOf(main).getNextStartedActivity();
            // Each of these schemes becomes an ACTION_VIEW intent carrying the URL as its data.
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(u, i.getDataString());
        }
        cfg.intentExternal = false;
        // With intentExternal off, the weixin: link is still consumed but starts nothing, while
        // tel: still opens.
        assertTrue(c.shouldOverrideUrlLoading(w, "weixin://dl/scan"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(c.shouldOverrideUrlLoading(w, "tel:10086"));
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void configDropsEveryInvalidMenuItem() {
        List<LayoutItem> tabs = cfg.uiConfig.getTabBar().getItems();
        List<LayoutItem> menu = cfg.uiConfig.getLeftMenu().getItems();
        int t = tabs.size(), m = menu.size();
        // Two empty items go into each list. load() drops them from these same list objects, so
        // the sizes return to the originals.
        tabs.add(new LayoutItem());
        tabs.add(new LayoutItem());
        menu.add(new LayoutItem());
        menu.add(new LayoutItem());
        cfg.load(app);
        assertEquals(t, tabs.size());
        assertEquals(m, menu.size());
    }

    private int navColor() {
        // Alpha is forced to opaque, so the comparisons ignore any bar transparency.
        return ((ColorDrawable) main.mNavigateLayout.getBackground()).getColor() | 0xFF000000;
    }

    private int tabColor() {
        return ((ColorDrawable) main.mTabHost.getTabWidget().getChildTabViewAt(0).getBackground()).getColor() | 0xFF000000;
    }

    @Test
    public void pageRulesStyleMatchingPagesElseDefaultsOrJsPersistentValues() {
        start();
        started("https://example.com/detail/1");
        progress(50);
        // The detail page's rule sets the bar colour, title, title colour, both nav button codes
        // and the tab colour.
        assertEquals(Color.parseColor("#37474F"), navColor());
        assertEquals("Detail", main.title.getText().toString());
        assertEquals(Color.WHITE, main.title.getCurrentTextColor());
        assertEquals("6", main.dynamicLeftNavigation);
        assertEquals("0", main.dynamicRightNavigation);
        assertEquals(View.VISIBLE, main.mLeftMenu.getVisibility());
        assertEquals(Color.WHITE, tabColor());
        // The tab bar hides after a delay; 400 ms of looper time covers it.
        TestApp.idleFor(400);
        assertEquals(View.GONE, main.tabhostParent.getVisibility());

        started("https://example.com/other");
        progress(50);
        TestApp.idleFor(400);
        // A page with no matching rule falls back to the configured defaults.
        assertEquals(Color.parseColor("#1565C0"), navColor());
        assertEquals("10", main.dynamicLeftNavigation);
        assertEquals("10", main.dynamicRightNavigation);
        assertEquals(View.VISIBLE, main.tabhostParent.getVisibility());

        Bridge b = TestApp.bridge(main);
        // Values set through the bridge are expected to remain on the next page: green bar, left
        // code "5", right code "10".
        b.navbarColor("#00FF00", "1");
        b.ctrlNavLeftBtnFun("5", "", "1");
        b.ctrlNavRightBtnFun("10", "", "0");
        started("https://example.com/other2");
        progress(50);
        assertEquals(Color.GREEN, navColor());
        assertEquals("5", main.dynamicLeftNavigation);
        assertEquals("10", main.dynamicRightNavigation);
    }

    private Intent nav(String code) {
        // Assigns a function code to the right nav button, then clicks it. Returns the activity it
        // started, or null.
        TestApp.bridge(main).ctrlNavRightBtnFun(code, "", "0");
        TestApp.idle();
        main.share.performClick();
        TestApp.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private Object shared(String field) {
        // Reads a private field of the ShareManager singleton by reflection.
        return ReflectionHelpers.getField(ShareManager.getInstance(main), field);
    }

    @Test
    public void navButtonFunctionsDoTheirWork() {
        // Clears the singleton so share data from another test cannot leak in.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        WebFragment f = start();
        nav("0");
        // Code 0 runs a script that reads the page's BSLTitle elements.
        assertTrue(Page.scripts.get(Page.scripts.size() - 1).contains("document.getElementsByClassName('BSLTitle')"));
        LocalBrowser.JsToNative page = (LocalBrowser.JsToNative) sw().getJavascriptInterface("webToNavite");
        // Share data arrives through the page's webToNavite interface. Empty values fall back to
        // the current page URL as the content.
        page.onWebShareInfo("T", "C", "https://example.com/i.png");
        TestApp.idle();
        assertEquals("T", shared("title"));
        assertEquals("C", shared("content"));
        page.onWebShareInfo("", "", "");
        TestApp.idle();
        assertEquals("https://example.com/", shared("content"));

        // With the camera permission granted, code 1 opens the QR scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(QRScanActivity.class.getName(), nav("1").getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), nav("2").getComponent().getClassName());
        nav("3");
        assertTrue(sw().wasClearCacheCalled());
        cfg.appointBrowser = "3";
        nav("4");
        // Code 4 with appointBrowser "3" shows a toast while no activity is registered for that
        // package.
        assertEquals("您没有安装谷歌浏览器", ShadowToast.getTextOfLatestToast());
        ComponentName chrome = new ComponentName("com.android.chrome", "com.google.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a launcher activity for that package, so code 4 opens it with the current page
        // URL.
        pm.addActivityIfNotPresent(chrome);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(chrome, launcher);
        Intent open = nav("4");
        assertEquals(chrome, open.getComponent());
        assertEquals("https://example.com/", open.getDataString());
        // With two history entries, code 6 goes back once and code 5 goes forward once.
        sw().pushEntryToHistory("https://example.com/");
        sw().pushEntryToHistory("https://example.com/b");
        nav("6");
        assertEquals(1, sw().getGoBackInvocations());
        nav("5");
        assertEquals(1, sw().getGoForwardInvocations());
        int reloads = sw().getReloadInvocations();
        nav("7");
        // Code 7 reloads the page.
        assertEquals(reloads + 1, sw().getReloadInvocations());
        nav("8");
        // Code 8 asks for confirmation in a dialog.
        assertTrue(showing("确定退出吗？"));
        nav("9");
        for (int i = 0; i < 40; i++) { // the frames that draw the sliding drawer
            TestApp.idleFor(20);
            main.mDrawerLayout.computeScroll();
        }
        // Code 9 opens the left drawer once its slide frames have run.
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        cfg.jsButtonMethod = "mailto:a@example.com";
        nav("11");
        // Code 11 runs jsButtonMethod: a mailto value is assigned to window.location.href, and
        // other text is wrapped in an immediately invoked function.
        assertEquals("window.location.href = 'mailto:a@example.com'", TestApp.lastJs(main));
        cfg.jsButtonMethod = "BSL.top()";
        nav("11");
        assertEquals("(!function(){BSL.top()}())", TestApp.lastJs(main));
        cfg.customPageEnabled = true;
        AppPaths.pageTitle = "P";
        AppPaths.pageUrl = "https://example.com/p";
        // With customPageEnabled, code 12 opens WebActivity with the page URL and title from
        // AppPaths.
        Intent page12 = nav("12");
        assertEquals(WebActivity.class.getName(), page12.getComponent().getClassName());
        assertEquals("https://example.com/p", page12.getStringExtra("url"));
        assertEquals("P", page12.getStringExtra("titleText"));
    }

    private void touch(int action, float y) {
        // The event times are 0 because only the action and y matter here. 400 ms of looper time
        // lets the bar animations finish.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 100, y, 0);
        w.dispatchTouchEvent(e);
        e.recycle();
        TestApp.idleFor(400);
    }

    @Test
    public void scrollingHidesAndShowsBarsAsConfigured() {
        start();
        touch(MotionEvent.ACTION_DOWN, 800);
        touch(MotionEvent.ACTION_MOVE, 500);
        // Before the page asks for it, a swipe up leaves the nav bar showing.
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        // The bridge is called off the main thread, as the page calls it.
        TestApp.fromPage(() -> TestApp.bridge(main).controlNavBarHide("1"));
        TestApp.fromPage(() -> TestApp.bridge(main).controlTabBarHide("1"));
        main.touchHide = false;
        touch(MotionEvent.ACTION_DOWN, 800);
        touch(MotionEvent.ACTION_MOVE, 500);
        // A swipe up from 800 to 500 hides both bars, and a swipe down from 200 to 500 shows them
        // again.
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        assertEquals(View.GONE, main.tabhostParent.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 500);
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.tabhostParent.getVisibility());
    }

    private String broadcast(Intent i) {
        // Sent synchronously through the local manager; lastJs idles first, so scripts posted by
        // the receivers run.
        LocalBroadcastManager.getInstance(app).sendBroadcast(i);
        return TestApp.lastJs(main);
    }

    @Test
    public void broadcastsReachPageCallbacksAndAudioFocusFollowsPause() {
        // Built directly so the test can pause and resume it; finally destroys it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            main = c.get();
            w = main.getWebFragment().getLocalBrowser();
            TestApp.idle();
            // Each broadcast becomes a call to a page callback with its value quoted. The callback
            // name comes from the intent or from a static set just before.
            assertEquals("onTag('ok')", broadcast(new Intent("com.com.jsyh.pushlibrary.jpush.setTag")
                    .putExtra("callback", "onTag").putExtra("result", "ok")));
            AppPaths.callbackMethod = "onPush";
            assertEquals("onPush('7')", broadcast(new Intent("com.telvolio.webapp.activity.MainActivity.Mi").putExtra("code", "7")));
            assertEquals("onPush('tk')", broadcast(new Intent("hw_push_callback").putExtra("token", "tk")));
            WebUtils.callbackMethod = "onShare";
            // A share intent with code 0 is expected to reach the page as '1'.
            assertEquals("onShare('1')", broadcast(new Intent("weibo_share_callback").putExtra("code", 0)));
            LoginHelper.getInstance(main).setForwardUrl("");
            LoginHelper.getInstance(main).setCallbackMethod("onLogin");
            String js = broadcast(new Intent("weibo_login_callback").putExtra("token", "t").putExtra("uid", "u9").putExtra("refreshToken", "r"));
            // Login results reach the page as JSON that carries uid as openid, along with the
            // token.
            assertTrue(js, js.startsWith("onLogin(") && js.contains("\"openid\":\"u9\"") && js.contains("\"token\":\"t\""));
            broadcast(new Intent("com.momo.zxing.utils.LongClickImage").putExtra("result", "https://example.com/q"));
            // A scanned result that is a URL is loaded in the page; plain text is shown in a
            // dialog.
            assertEquals("https://example.com/q", sw().getLastLoadedUrl());
            broadcast(new Intent("com.momo.zxing.utils.LongClickImage").putExtra("result", "plain text"));
            assertTrue(showing("plain text"));

            AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            ShadowAudioManager audio = shadowOf(am);
            main.startScreenshort = true;
            c.pause();
            // With startScreenshort set, pausing requests transient audio focus.
            assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
            am.abandonAudioFocus(null); // forget the give-back of the first resume
            c.resume();
            TestApp.idle();
            // Resuming gives focus back with the same listener it was requested with.
            assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
            c.pause().resume();
            // Another pause and resume still leaves exactly one observer on external images, so
            // observers do not pile up.
            assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        } finally {
            c.pause().stop().destroy();
        }
    }
}
