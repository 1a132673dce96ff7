/*
 * Robolectric tests that drive the Bridge of a started MainActivity and check the native effects
 * of its calls. They cover screen orientation, the navigation bar, the tab bar, the drawer and
 * refresh controls, opening other browsers, apps and maps, location replies and the image gallery.
 * Each test starts from a new MainActivity with its Bridge and AppConfig, and replies sent to the
 * page are read as the last script the activity ran. Several tests turn config flags off and check
 * that the same calls then leave views, started activities and scripts unchanged.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvolio.webapp.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeChromeTest {
    private MainActivity main;
    private Bridge b;
    private AppConfig cfg;

    @Before
    public void setUp() {
        main = startMain();
        b = bridge(main);
        cfg = AppConfig.getInstance(main);
    }

    @After
    public void tearDown() { finishAll(); }

    /**
     * Reads a view's solid background color; it fails with ClassCastException when the background
     * is not a ColorDrawable.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int pixel(ImageView v) {
        // Samples pixel (3, 3), which lies inside the 7x7 icon written in nativeChrome, so a solid
        // fill shows through.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(3, 3);
    }

    private String js() {
        return lastJs(main);
    }

    /**
     * Takes the next activity the main activity started, or null when none remain; each call
     * consumes one.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** A fake app with a launcher activity pkg.Main. */
    static void install(String pkg) throws Exception {
        // Registers the package, then a launcher activity named pkg + ".Main" with a MAIN/LAUNCHER
        // filter, so code that asks the package manager for that package or its launcher activity
        // finds it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, f);
    }

    private View tab(int i) {
        // Tab views are read from the tab widget by position; tab(1) is the second tab.
        return main.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    private String tabTitle() {
        return ((TextView) tab(1).findViewById(R.id.tab_title)).getText().toString();
    }

    @Test
    public void nativeChrome() throws Exception {
        // Orientation code "2" is expected to give landscape and to be stored under
        // js_orientation; the restart below checks that the stored value alone restores it.
        b.setScreenOrientation("2");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("2", PreferenceUtils.get(main, "js_orientation", ""));
        finishAll();
        main = startMain();
        b = bridge(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        b.controllNavigateLayout("0", "0");
        // Bar toggles are checked after 500 ms of idling, so any delayed view change has run by
        // then.
        idleFor(500);
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        b.controllNavigateLayout("1", "0");
        idleFor(500);
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        b.controlBottomTabLayout("0", "0");
        idleFor(500);
        assertEquals(View.GONE, main.tabhostParent.getVisibility());
        b.controlLeftMenuLayout("1");
        idle();
        for (int i = 0; i < 20; i++) { // the drawer settles as it draws
            main.mDrawerLayout.computeScroll();
            idleFor(50);
        }
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.START));

        // A 7x7 red PNG written to the cache directory is passed by file URI as the button icon,
        // so loading it needs no network.
        File icon = new File(main.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap bmp = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.RED); // the icon at the URL
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = icon.toURI().toString();
        b.ctrlNavLeftBtnFun("3", url, "0");
        b.ctrlNavRightBtnFun("7", url, "0");
        // Allows about one second of real time, idling after each 50 ms, before the icons are
        // checked.
        for (int i = 0; i < 20; i++) { Thread.sleep(50); idle(); }
        assertEquals("3", main.dynamicLeftNavigation);
        assertEquals("7", main.dynamicRightNavigation);
        assertEquals(Color.RED, pixel(main.mLeftMenu));
        assertEquals(Color.RED, pixel(main.share));

        b.navbarColor("#FF0000", "0");
        b.tabbarColor("#00FF00", "0");
        idle();
        // Colors are passed without alpha and expected back opaque: #FF0000 reads as 0xFFFF0000.
        assertEquals(0xFFFF0000, color(main.mNavigateLayout));
        assertEquals(0xFF00FF00, color(tab(1)));
        b.hideStateBar("0", "0");
        idle();
        // hideStateBar with "0" is expected to set the fullscreen system UI flag.
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        TestApp.fromPage(() -> b.downRefresh("0", "0"));
        idle();
        assertFalse(main.findViewById(R.id.refreshLayout).isEnabled());
        b.setBottomMenu("{\"itemId\":1,\"title\":\"Hi\"}");
        b.setTitleName("T", "#00FF00");
        idle();
        // setBottomMenu with itemId 1 is expected to rename the second tab.
        assertEquals("Hi", tabTitle());
        assertEquals("T", main.title.getText().toString());
        assertEquals(0xFF00FF00, main.title.getCurrentTextColor());

        TestApp.fromPage(() -> b.setNavBarAlpha("0.5", "0")); // the shipped config shows both bars
        TestApp.fromPage(() -> b.setTabbarAlpha("0", "0"));
        idle();
        // An alpha of 0.5 gives 127.5 of 255 and is expected as 128; an alpha of "0" on the tab
        // bar is expected to give 0.
        assertEquals(128, main.mNavigateLayout.getBackground().getAlpha());
        assertEquals(0, tab(0).getBackground().getAlpha());

        b.controlSlide("1");
        idle();
        // controlSlide("1") is expected to lock the drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void tagOneKeepsChangeAcrossPages() {
        // A second argument of "1" is expected to keep the refresh change when the next page
        // loads, while navbarColor with "0" is expected to go back to the configured navColor once
        // onProgressChanged reports 50.
        b.downRefresh("0", "1");
        b.navbarColor("#FF0000", "0");
        idle();
        shadowPage(main).getWebChromeClient().onProgressChanged(page(main), 50); // the next page loads
        idle();
        assertFalse(main.findViewById(R.id.refreshLayout).isEnabled());
        assertEquals(Color.parseColor(cfg.navColor), color(main.mNavigateLayout));
    }

    @Test
    public void chromeGatesOff() {
        // With all four gate flags off, each call must leave its view as it was and show the
        // disabled-feature toast checked below.
        cfg.jsScreenEnabled = false;
        cfg.jsNavigatorEnabled = false;
        cfg.jsBottomTabEnabled = false;
        cfg.jsControlRefresh = false;
        b.setScreenOrientation("2");
        b.controllNavigateLayout("0", "0");
        b.controlBottomTabLayout("0", "0");
        b.downRefresh("0", "0");
        // navBarMode is set to "1" before setNavBarAlpha, and the bar is expected to stay fully
        // opaque at 255.
        cfg.navBarMode = "1";
        b.setNavBarAlpha("0.5", "0");
        idleFor(500);
        assertEquals("您没有开启此功能", ShadowToast.getTextOfLatestToast());
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.tabhostParent.getVisibility());
        assertTrue(main.findViewById(R.id.refreshLayout).isEnabled());
        assertEquals(255, main.mNavigateLayout.getBackground().getAlpha());
        // In a second round with navigation and the bottom menu disabled, the left button
        // function, the title and the tab title must not change, and controlTabBarHide must not
        // set slideHideNavWithTabBar.
        cfg.navEnabled = false;
        cfg.bottomMenuEnabled = false;
        b.ctrlNavLeftBtnFun("3", "", "0");
        b.setTitleName("T", "");
        b.setBottomMenu("{\"itemId\":1,\"title\":\"Hi\"}");
        b.controlTabBarHide("1");
        idle();
        assertNotEquals("3", main.dynamicLeftNavigation);
        assertNotEquals("T", main.title.getText().toString());
        assertNotEquals("Hi", tabTitle());
        assertFalse(cfg.slideHideNavWithTabBar);
    }

    @Test
    public void otherBrowsersAndApps() throws Exception {
        String url = "https://example.com/x";
        // With no matching browser installed, the page gets '1' and nothing starts. After install
        // it gets '0', and an activity of the installed package opens the url.
        b.openBrowser("cb", "UC", url);
        assertEquals("cb('1')", js());
        assertNull(next());
        install("com.UCMobile");
        b.openBrowser("cb", "UC", url);
        assertEquals("cb('0')", js());
        Intent i = next();
        assertEquals("com.UCMobile.Main", i.getComponent().getClassName());
        assertEquals(url, i.getDataString());
        // "SYS" is expected to use a plain ACTION_VIEW intent.
        b.openBrowser("cb", "SYS", url);
        assertEquals("cb('0')", js());
        assertEquals(Intent.ACTION_VIEW, next().getAction());

        // appointBrowser "1" is expected to open the installed browser directly, while an empty
        // value shows a chooser dialog tagged browserListDialog.
        cfg.appointBrowser = "1";
        b.awakeOtherWebview(url);
        idle();
        assertEquals("com.UCMobile.Main", next().getComponent().getClassName());
        cfg.appointBrowser = "";
        b.awakeOtherWebview(url);
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("browserListDialog"));

        // Replies are quoted strings carrying code 1 when the package is installed and 0 when it
        // is absent; openApp also starts the package's activity when it is present.
        b.checkAppInstalled("cb", "com.UCMobile");
        assertEquals("cb('{code:1,app:com.UCMobile}')", js());
        b.checkAppInstalled("cb", "no.such.app");
        assertEquals("cb('{code:0,app:no.such.app}')", js());
        b.openApp("no.such.app", "cb");
        assertEquals("cb('{code:0,app:no.such.app}')", js());
        b.openApp("com.UCMobile", "cb");
        assertEquals("cb('{code:1,app:com.UCMobile}')", js());
        assertEquals("com.UCMobile", next().getComponent().getPackageName());

        // checkWX and checkZFB reply with a bare 0 or 1 argument, unlike the quoted replies of the
        // other checks.
        b.checkWX("wx");
        assertEquals("wx(0);", js());
        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        b.checkWX("wx");
        assertEquals("wx(1);", js());
        b.checkZFB("zfb");
        assertEquals("zfb(1);", js());

        // With intentExternal and browserEnabled off, openApp and awakeOtherWebview must send no
        // script, so the last script is still the zfb reply, and they must start nothing.
        cfg.intentExternal = false;
        cfg.browserEnabled = false;
        b.openApp("com.UCMobile", "gate");
        b.awakeOtherWebview(url);
        idle();
        assertEquals("zfb(1);", js());
        assertNull(next());
    }

    @Test
    public void miniProgramThroughWeChatSdk() {
        b.openXCX("gh_1", "pages/a", "0", "x0"); // the SDK finds no signed WeChat
        assertEquals("x0('0')", js());
        b.openXCX("gh_1", "pages/a", "3", "x3"); // WeChat knows types 0-2 only
        cfg.jsOpenXcx = false;
        b.openXCX("gh_1", "pages/a", "0", "off");
        // The last script is still x0('0'), so neither the type 3 call nor the disabled call sent
        // a reply.
        assertEquals("x0('0')", js());
        assertEquals("您没有开启小程序功能!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationThroughBusAndProvider() {
        // Fine location permission is granted and GPS enabled first, so the request reaches the
        // provider.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With a first argument of 1, the first fix is expected back as JSON with lat and lng.
        // After a call with -1, a later fix must not change the reply.
        b.getLocation(1, "loc");
        shadowOf(lm).simulateLocation(fix(31.5, 121.25));
        assertEquals("loc('{\"lat\":31.5,\"lng\":121.25}')", js());
        b.getLocation(-1, "loc");
        shadowOf(lm).simulateLocation(fix(1, 2));
        assertEquals("loc('{\"lat\":31.5,\"lng\":121.25}')", js());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the user is sent to the location settings screen; with
        // locationEnabled off, nothing starts.
        b.getLocation(0, "loc");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
        cfg.locationEnabled = false;
        b.getLocation(0, "loc");
        assertNull(next());
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void mapsInstalledAndAbsent() throws Exception {
        // Each map type is paired with the package whose presence the check looks for; every type
        // is tried first while absent, then while installed.
        String[][] maps = {{"BDMap", "com.baidu.BaiduMap"}, {"GDMap", "com.autonavi.minimap"},
                {"GGMap", "com.google.android.apps.maps"}, {"TXMap", "com.tencent.map"}};
        for (String[] m : maps) {
            for (int on = 0; on < 2; on++) {
                if (on == 1) install(m[1]);
                // checkMap, openMap and navMap must all send the same reply, whose code of 0 or 1
                // matches whether the package is installed.
                String want = "cb('{code:" + on + ",mapType:" + m[0] + "}')";
                b.checkMap("cb", m[0]);
                assertEquals(want, js());
                shadowOf(main.getApplication()).checkActivities(on == 0); // Android refuses an unknown baidumap: link
                b.openMap("cb", m[0]);
                assertEquals(m[0], want, js());
                b.navMap("30", "120", "31", "121", "cb", m[0]);
                assertEquals(want, js());
            }
        }
        List<String> uris = new ArrayList<>();
        // Drains every started activity into a list of data URIs.
        for (Intent i; (i = next()) != null; ) uris.add(i.getDataString());
        assertTrue(uris.toString(), uris.contains("baidumap://map/"));
        String gd = null, tx = null;
        for (String u : uris) {
            if (u == null) continue; // openGGMap starts Maps without a link
            if (u.startsWith("androidamap:")) gd = u;
            if (u.startsWith("qqmap://map/routeplan")) tx = u;
        }
        // The poiid query value of the routing URI is compared with the fixed value the code
        // sends.
        assertEquals("BGVIS1", Uri.parse(gd).getQueryParameter("poiid"));
        // navMap with start 30,120 and end 31,121 is expected to produce these exact coordinate
        // pairs.
        assertTrue(uris.contains("http://maps.google.com/maps?saddr=30,120&daddr=31,121&mode=walking&sensor=false"));
        assertTrue(tx.contains("fromcoord=30,120&to=终点&tocoord=31,121"));
        // With locationEnabled and jsCallNativeNav off, openMap and navMap send nothing: the last
        // reply is still the installed TXMap one, and no activity starts.
        cfg.locationEnabled = false;
        cfg.jsCallNativeNav = false;
        b.openMap("off", "GDMap");
        b.navMap("30", "120", "31", "121", "off", "GDMap");
        assertEquals("cb('{code:1,mapType:TXMap}')", js());
        assertNull(next());
    }

    @Test
    public void imagesOpenTheGallery() {
        b.readImageUrl("https://example.com/a.png");
        b.readImageUrl("https://example.com/b.png");
        // Hit-test type 5 with b.png marks the pressed image; openImage with an empty argument is
        // expected to pick it, giving index 1 of the two recorded urls.
        shadowOf(page(main)).setHitTestResult(ShadowWebView.createHitTestResult(5, "https://example.com/b.png"));
        b.openImage("");
        idle();
        Bundle bundle = next().getBundleExtra("bundle");
        assertEquals(2, bundle.getStringArrayList("list_image").size());
        assertEquals(1, bundle.getInt("index"));
        // Each pair is the orientation passed in and the one expected in the bundle: "3" and "0"
        // pass through unchanged, while "7" and "x" become "1".
        for (String[] t : new String[][]{{"3", "3"}, {"0", "0"}, {"7", "1"}, {"x", "1"}}) {
            b.showImages(new String[]{"u1", "u2"}, new String[]{"d1"}, t[0]);
            Intent i = next();
            assertEquals(ViewPagerActivity.class.getName(), i.getComponent().getClassName());
            bundle = i.getBundleExtra("bundle");
            assertEquals(t[1], bundle.getString("orientation"));
            // Titles are padded with an empty string to match the two urls.
            assertEquals(Arrays.asList("d1", ""), bundle.getStringArrayList("image_titles"));
        }
        // An empty url list starts no activity.
        b.showImages(new String[0], new String[]{"d"}, "1");
        assertNull(next());
    }
}
