package com.telvolio.webapp;

import android.content.pm.ActivityInfo;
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
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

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
    public void tearDown() {
        finishAll();
    }

    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int pixel(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(3, 3);
    }

    private View tab(int i) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    @Test
    public void nativeChrome() throws Exception {
        b.setScreenOrientation("2");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertEquals("2", PreferenceUtils.get(main, "js_orientation", ""));
        finishAll();
        main = startMain();
        b = bridge(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        b.controllNavigateLayout("0", "0");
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

        File icon = new File(main.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap bmp = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.RED);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        b.ctrlNavLeftBtnFun("3", icon.toURI().toString(), "0");
        b.ctrlNavRightBtnFun("7", icon.toURI().toString(), "0");
        for (int i = 0; i < 20; i++) { Thread.sleep(50); idle(); }
        assertEquals("3", main.dynamicLeftNavigation);
        assertEquals("7", main.dynamicRightNavigation);
        assertEquals(Color.RED, pixel(main.mLeftMenu));
        assertEquals(Color.RED, pixel(main.share));

        b.navbarColor("#FF0000", "0");
        b.tabbarColor("#00FF00", "0");
        idle();
        assertEquals(0xFFFF0000, color(main.mNavigateLayout));
        assertEquals(0xFF00FF00, color(tab(1)));
        b.hideStateBar("0", "0");
        idle();
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        b.downRefresh("0", "0");
        idle();
        assertFalse(main.findViewById(R.id.refreshLayout).isEnabled());
        b.setBottomMenu("{\"itemId\":1,\"title\":\"Hi\"}");
        b.setTitleName("T", "#00FF00");
        idle();
        assertEquals("Hi", ((TextView) tab(1).findViewById(R.id.tab_title)).getText().toString());
        assertEquals("T", main.title.getText().toString());
        assertEquals(0xFF00FF00, main.title.getCurrentTextColor());

        cfg.navBarAlphaValue = "0";
        cfg.controlHiddenTabBar = "0";
        b.setNavBarAlpha("0.5", "0");
        b.setTabbarAlpha("0", "0");
        idle();
        assertEquals(128, main.mNavigateLayout.getBackground().getAlpha());
        assertEquals(0, tab(0).getBackground().getAlpha());

        b.controlSlide("1");
        idle();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        b.controlNavBarHide("1");
        cfg.navEnabled = false;
        b.controlTabBarHide("1");
        assertTrue(cfg.navBarHidden && cfg.tabBarHidden);
    }
}
