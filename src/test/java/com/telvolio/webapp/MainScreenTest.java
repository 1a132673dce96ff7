/*
 * Checks what the main screen does on its own once started: how the config shapes the status and
 * nav bars, the nav buttons and their popup menus, the bottom tabs, the left drawer, float-menu
 * items and strings posted on the EventBus, the back key and exit, and full screen on rotation.
 * Tests start the screen with startMain from TestApp, or with a Robolectric controller in the
 * rotation test. Between runs they change AppConfig fields or tab items, and they read results
 * from views, the shadow web view or lastJs. The config singleton is cleared in tearDown, so edits
 * to it and to its tab list last for one test.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.List;

import static com.telvolio.webapp.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own jobs: bars, nav buttons, tabs, drawer, menus, bus events, back and exit, rotation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Same singleton that startMain reads, so an edit made before a start shapes the next screen.
     */
    private AppConfig cfg;

    @Before
    public void setUp() {
        cfg = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        finishAll();
        AppConfig.setInstance(null);
    }

    /**
     * Reads a view's background colour. The cast throws if the background is not a ColorDrawable.
     */
    private static int bg(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Returns the config's tab items themselves, so setStyle, setUrl and setFunction calls on them
     * change what the running screen does on the next touch or start.
     */
    private static List<LayoutItem> tabs() {
        return AppConfig.getInstance(RuntimeEnvironment.getApplication()).uiConfig.getTabConfig().getItems();
    }

    private static void touch(MainActivity m, int tab) {
        // Sends only an ACTION_DOWN to the tab view, which is enough here to trigger the reselect
        // handling, and idle then runs the work it posts.
        m.mTabHost.getTabWidget().getChildAt(tab).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    private static ShadowWebView pageWithHistory(MainActivity m) {
        // Gives the page two history entries so that going back has somewhere to go. Tests that
        // count goBack calls rely on this.
        ShadowWebView page = shadowPage(m);
        page.pushEntryToHistory("https://example.com/");
        page.pushEntryToHistory("https://example.com/a");
        return page;
    }

    /** Runs the drawer's slide to its end, as the frames drawn on a device would. */
    private static void settle(MainActivity m) {
        // Advances the clock past the slide animation, then calls computeScroll by hand as a drawn
        // frame would, so the drawer reaches its end state before the check.
        idleFor(1000);
        m.mDrawerLayout.computeScroll();
        idle();
    }

    private static Intent next(MainActivity m) {
        return shadowOf(m).getNextStartedActivity();
    }

    @Test
    public void barsFollowTheConfig() {
        MainActivity m = startMain();
        View nav = m.findViewById(R.id.navLayout), bar = m.findViewById(R.id.barHeight);
        // With no nav alpha text, the nav bar's grandparent is a LinearLayout. With an alpha set
        // it is a FrameLayout, as checked further down.
        assertTrue(((View) nav.getParent()).getParent() instanceof LinearLayout);
        assertEquals(2 * SystemBarHelper.getStatusBarHeight(m), bar.getLayoutParams().height);
        assertEquals(Color.parseColor("#1565C0"), bg(bar));
        assertEquals(Color.parseColor("#1565C0"), bg(nav));
        assertEquals(Color.WHITE, ((TextView) m.findViewById(R.id.navTitle)).getCurrentTextColor());
        assertEquals(Color.parseColor("#0D47A1"), bg(m.findViewById(R.id.navLine)));
        // The light-status-text flag stays clear with stateBarTextColor at its default, and it is
        // set once that value is 1.
        assertEquals(0, m.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        m.findViewById(R.id.copyright).performClick();
        Intent web = next(m);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("© Example", web.getStringExtra("titleText"));
        assertEquals("https://example.com/copyright", web.getStringExtra("url"));
        finishAll();

        cfg.navBarAlphaText = "127";
        cfg.stateBarTextColor = 1;
        m = startMain();
        nav = m.findViewById(R.id.navLayout);
        assertTrue(((View) nav.getParent()).getParent() instanceof android.widget.FrameLayout);
        // Alpha text "127" gives a background alpha of 127 out of 255, with a tolerance of 1.
        assertEquals(127, nav.getBackground().getAlpha(), 1);
        assertNotEquals(0, m.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        finishAll();

        cfg.navBarAlphaText = "";
        // An empty alpha text with the nav disabled hides the nav bar, while the status spacer
        // keeps the bar colour.
        cfg.navEnabled = false;
        m = startMain();
        assertEquals(View.GONE, m.findViewById(R.id.navLayout).getVisibility());
        assertEquals(Color.parseColor("#1565C0"), bg(m.findViewById(R.id.barHeight)));
        // The full-screen callbacks are run with the nav bar gone, and the test only needs them
        // not to throw.
        m.onShowFull();
        m.onHideFull();
    }

    @Test
    public void navButtonsRunTheirFunctions() {
        MainActivity m = startMain();
        ImageView left = m.findViewById(R.id.ivOpenLeft), right = m.findViewById(R.id.share);
        // Icons are matched by the resource they were created from, looked up by drawable name.
        assertEquals(ResourceUtils.getDrawableId(m, "nav_menu"), shadowOf(left.getDrawable()).getCreatedFromResId());
        assertEquals(ResourceUtils.getDrawableId(m, "nav_more"), shadowOf(right.getDrawable()).getCreatedFromResId());
        left.performClick();
        // navMenuPopup is private and is read by reflection. It is read again after the right
        // button is pressed, since the field then holds that button's popup.
        PopupWindow popup = ReflectionHelpers.getField(m, "navMenuPopup");
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick(); // "Menu": function 9
        // Opening the drawer is animated, so settle runs it to the end before the open check.
        settle(m);
        assertFalse(popup.isShowing());
        assertTrue(m.mDrawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        right.performClick();
        popup = ReflectionHelpers.getField(m, "navMenuPopup");
        ViewGroup items = (ViewGroup) popup.getContentView();
        items.getChildAt(items.getChildCount() - 1).performClick(); // "About": function 2
        assertEquals(AboutActivity.class.getName(), next(m).getComponent().getClassName());
        // The load from this item is posted, so idle runs before the page's last URL is read.
        items.getChildAt(6).performClick(); // "News": function 11 with a URL
        idle();
        assertEquals("https://example.com/news", shadowPage(m).getLastLoadedUrl());
        // Setting dynamicRightNavigation to "7" makes the right button run function 7, a reload,
        // in place of the configured button.
        m.dynamicRightNavigation = "7"; // a page's override wins
        right.performClick();
        assertEquals(1, shadowPage(m).getReloadInvocations());
    }

    @Test
    public void tabsFollowTheConfig() {
        // Style 2 on tab 1 hides its title, as checked below.
        tabs().get(1).setStyle(2);
        MainActivity m = startMain();
        // Tab height is 50dp in pixels. The icon width is half of it minus 10, so h = 150 gives an
        // icon 65 px wide.
        int h = AndroidUtils.dip2px(m, 50);
        assertEquals(h, m.mTabHost.getLayoutParams().height);
        assertEquals(Color.parseColor("#DDDDDD"), bg(m.findViewById(R.id.divide)));
        assertEquals(4, m.mTabHost.getTabWidget().getTabCount());
        View tab0 = m.mTabHost.getTabWidget().getChildTabViewAt(0);
        TextView title = tab0.findViewById(R.id.tab_title);
        assertEquals("Home", title.getText().toString());
        // The text size is turned back into sp through scaledDensity before comparing it with 12.
        assertEquals(12, title.getTextSize() / m.getResources().getDisplayMetrics().scaledDensity, 0.01);
        // Tab 0 is current at start and shows the selected colour, while tab 3 shows the normal
        // colour checked next.
        assertEquals(Color.parseColor("#FF5500"), title.getCurrentTextColor());
        assertEquals(h / 2 - 10, tab0.findViewById(R.id.ivTabIcon).getLayoutParams().width);
        View tab1 = m.mTabHost.getTabWidget().getChildTabViewAt(1);
        assertEquals(View.GONE, tab1.findViewById(R.id.tab_title).getVisibility());
        assertEquals(Color.parseColor("#999999"), ((TextView) m.mTabHost.getTabWidget().getChildTabViewAt(3)
                .findViewById(R.id.tab_title)).getCurrentTextColor());
        // Each tab gets its own WebFragment, whose arguments carry the index, name and url from
        // the config.
        for (int i = 0; i < 4; i++) {
            m.mTabHost.setCurrentTab(i);
            idle();
            WebFragment page = m.getWebFragment();
            assertEquals(i, page.getArguments().getInt("tab_index"));
            assertEquals(tabs().get(i).getName(), page.getArguments().getString("titleText"));
            assertEquals(tabs().get(i).getUrl(), page.getArguments().getString("url"));
        }
        m.mTabHost.setCurrentTab(1);
        idle();
        assertEquals("https://example.com/discover", shadowPage(m).getLastLoadedUrl());
        // reselectMode is set by reflection, and mode "1" reloads the page when the current tab is
        // touched again.
        ReflectionHelpers.setField(tabs().get(1), "reselectMode", "1");
        touch(m, 1);
        assertEquals(1, shadowPage(m).getReloadInvocations());
        tabs().get(0).setUrl("mailto:a@example.com");
        touch(m, 0);
        // A non-web scheme is opened by assigning window.location.href.
        assertEquals("window.location.href = 'mailto:a@example.com'", lastJs(m));
        tabs().get(0).setUrl("javascript:go()");
        touch(m, 0);
        // A javascript: url is wrapped in an immediately invoked function with the prefix left
        // inside.
        assertEquals("(!function(){javascript:go()}())", lastJs(m));
        tabs().get(0).setUrl("");
        tabs().get(0).setFunction("7");
        touch(m, 0);
        // With an empty url the tab runs its function, 7, which reloads and brings the count to 2.
        assertEquals(2, shadowPage(m).getReloadInvocations());
        touch(m, 2); // Scan: function 1 asks for the camera
        assertEquals("android.permission.CAMERA", shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
        // "0" hides the tab bar and "1" shows it again. The change is animated, so idleFor runs it
        // before each check.
        bridge(m).controlBottomTabLayout("0", "0");
        idleFor(1000);
        assertEquals(View.GONE, m.tabhostParent.getVisibility());
        bridge(m).controlBottomTabLayout("1", "0");
        idleFor(1000);
        assertEquals(View.VISIBLE, m.tabhostParent.getVisibility());
    }

    @Test
    public void drawerShowsTheMenuAndRunsItsActions() {
        MainActivity m = startMain();
        // With the left menu enabled, the drawer starts unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, m.mDrawerLayout.getDrawerLockMode(android.view.Gravity.LEFT));
        View menu = m.findViewById(R.id.left_menu_content);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_icon).getVisibility());
        // circle is a private field of the avatar view, read by reflection.
        assertTrue((boolean) ReflectionHelpers.getField(menu.findViewById(R.id.imageView2), "circle"));
        assertEquals(Color.WHITE, ((TextView) menu.findViewById(R.id.leftAppName)).getCurrentTextColor());
        ListView list = menu.findViewById(R.id.listView);
        // The config's left menu has ten entries.
        assertEquals(10, list.getAdapter().getCount());
        bridge(m).controlLeftMenuLayout("1");
        settle(m);
        assertTrue(m.mDrawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        bridge(m).controlLeftMenuLayout("0");
        settle(m);
        assertFalse(m.mDrawerLayout.isDrawerOpen(android.view.Gravity.LEFT));
        ShadowWebView page = pageWithHistory(m);
        // Item 0 loads its URL through the bus, so idle is needed before the load shows.
        list.performItemClick(null, 0, 0); // a URL action, posted on the bus
        idle();
        assertEquals("https://example.com/help", page.getLastLoadedUrl());
        list.performItemClick(null, 1, 1);
        assertTrue(lastJs(m).contains("BSLimg"));
        // Items 4, 5 and 6 go back, forward and reload, each counted once. The two-entry history
        // lets going back happen.
        list.performItemClick(null, 4, 4);
        list.performItemClick(null, 5, 5);
        list.performItemClick(null, 6, 6);
        idle();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());
        list.performItemClick(null, 8, 8);
        assertEquals(AboutActivity.class.getName(), next(m).getComponent().getClassName());
        list.performItemClick(null, 9, 9);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // slide styles: 0 scales the page, 1 slides it, 2 leaves it
        DrawerLayout.DrawerListener slide = ReflectionHelpers.getField(m.mDrawerLayout, "mListener");
        View content = m.mDrawerLayout.getChildAt(0);
        slide.onDrawerSlide(menu, 0.5f);
        assertEquals(0.9f, content.getScaleX(), 0.001);
        assertEquals(menu.getMeasuredWidth() * 0.5f, content.getTranslationX(), 0.5);
        // Scale and shift are reset so each style's check starts from an unscaled, unshifted page.
        content.setScaleX(1);
        content.setTranslationX(0);
        cfg.leftMenuType = "1";
        slide.onDrawerSlide(menu, 0.5f);
        assertEquals(1f, content.getScaleX(), 0.001);
        assertEquals(menu.getMeasuredWidth() * 0.5f, content.getTranslationX(), 0.5);
        content.setTranslationX(0);
        cfg.leftMenuType = "2";
        slide.onDrawerSlide(menu, 0.5f);
        assertEquals(0f, content.getTranslationX(), 0.001);
        finishAll();

        cfg.leftMenuEnabled = false; // swipe "2" with no menu keeps the drawer shut
        m = startMain();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, m.mDrawerLayout.getDrawerLockMode(android.view.Gravity.LEFT));
    }

    @Test
    public void menuFunctionsAndBusEvents() {
        MainActivity m = startMain();
        ShadowWebView page = pageWithHistory(m);
        FloatMenuItem js = new FloatMenuItem();
        // Function 11 runs its string: a javascript: string is wrapped and run, and a mailto:
        // string is opened through location.href.
        js.setBtnFunction("11");
        js.setBtnJs("javascript:window.scrollTo(0,0);");
        m.menuItemClick(js);
        assertEquals("(!function(){javascript:window.scrollTo(0,0);}())", lastJs(m));
        js.setBtnJs("mailto:a@example.com");
        m.menuItemClick(js);
        assertEquals("window.location.href = 'mailto:a@example.com'", lastJs(m));
        // Function 6 goes back. The step is posted, so idle runs first.
        js.setBtnFunction("6");
        m.menuItemClick(js);
        idle();
        assertEquals(1, page.getGoBackInvocations());
        // Strings on the default bus are handled by form: a tel: link navigates, a bare call is
        // wrapped, an http(s) URL is loaded, clearCache clears the cache after a delay covered by
        // idleFor(3000), and qrzxing asks for the camera.
        org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
        bus.post("tel:10086");
        assertEquals("window.location.href = 'tel:10086'", lastJs(m));
        bus.post("BSL.share()");
        assertEquals("(!function(){BSL.share()}())", lastJs(m));
        bus.post("https://example.com/b");
        assertEquals("https://example.com/b", page.getLastLoadedUrl());
        bus.post("clearCache");
        idleFor(3000);
        assertTrue(page.wasClearCacheCalled());
        bus.post("qrzxing");
        assertEquals("android.permission.CAMERA", shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backGoesBackThenExits() {
        MainActivity m = startMain();
        ShadowWebView page = pageWithHistory(m);
        // With history present, the first back calls the page's onBack() and goes back once.
        m.onBackPressed();
        assertEquals("onBack();", lastJs(m));
        assertEquals(1, page.getGoBackInvocations());
        // Time is moved on 3 seconds, so the next two presses are not counted together with the
        // first.
        idleFor(3000);
        m.onBackPressed(); // exit_mode 0: the second press asks
        m.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The menu key and the recent-apps broadcast both call onTask(), and the home-key reason
        // calls onHome().
        m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("onTask();", lastJs(m));
        m.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals("onHome();", lastJs(m));
        m.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals("onTask();", lastJs(m));
        finishAll();

        // Exit mode "1": the first press shows a toast, and the second press ends the process,
        // which exits turns into an exception.
        cfg.exitMode = "1";
        m = startMain();
        idleFor(3000);
        m.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // The screen is copied into a final local so the anonymous Runnable can use it.
        final MainActivity main = m;
        exits(new Runnable() {
            public void run() {
                main.onBackPressed();
            }
        });
        assertTrue(m.isFinishing());
    }

    private static void exits(Runnable r) {
        // Runs r under a SecurityManager that throws on any exitVM permission check, which turns
        // System.exit into a SecurityException, and allows every other permission. If r returns
        // without exiting, the test fails. The previous manager is restored in finally either way.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
                if (p.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        try {
            r.run();
            fail("no exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void rotationTogglesFullScreen() {
        // Built through a controller so that configurationChange can be delivered to the same
        // activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        // The portrait spacer height is recorded so the test can check that it comes back.
        int start = m.barHeight.getLayoutParams().height;
        m.quit();
        Configuration land = new Configuration(m.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        land.screenWidthDp = 800;
        land.screenHeightDp = 400;
        // Landscape sets the full-screen flag and shrinks the spacer to one status bar height. The
        // latest dialog is 80% of the screen width, so 1000 px gives 800.
        c.configurationChange(land);
        int sb = SystemBarHelper.getStatusBarHeight(m);
        assertNotEquals(0, m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(sb, m.barHeight.getLayoutParams().height);
        assertEquals((int) (m.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Back in portrait, the flag clears and the spacer returns to its starting height.
        c.configurationChange(port);
        assertEquals(0, m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(start, m.barHeight.getLayoutParams().height);
        // The rest of the lifecycle is run by hand for this controller-built activity.
        c.pause().stop().destroy();
    }
}
