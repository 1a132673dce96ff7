/*
 * Checks that AppConfig parses the bundled configuration into its derived fields, and that
 * MainActivity builds its tabs, drawer menu and first page from that same config.
 */
package com.telvolio.webapp;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start path: config, main screen, first page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        TestApp.finishAll();
    }

    @Test
    public void configLoadsFromThePlainAssetAndDerivesItsValues() {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance loads the configuration the first time it is used; the checks below read
        // fields it derived.
        AppConfig config = AppConfig.getInstance(context);
        assertEquals("https://example.com/", config.mainUrl);
        // Colours are stored as ARGB ints; 0xFF is the opaque alpha byte.
        assertEquals(0xFF1565C0, config.navColorValue);
        assertEquals("", config.navBarAlphaText); // alpha 1 = opaque
        // Icon key "1" resolves to a bundled drawable id.
        assertEquals(Integer.valueOf(R.drawable.js_qr), config.iconMap.get("1"));
        assertEquals(4, config.uiConfig.getTabConfig().getItems().size());
        assertEquals("https://example.com/detail*", config.adConfig.getItems().get(0).getUrl());
        // Replace rules end up in a static map on AppPaths, keyed by the old URL prefix.
        assertEquals("https://example.com/new/", AppPaths.replaceRules.get("https://example.com/old/"));
        // The cache time is derived in milliseconds and must come out positive.
        assertTrue(config.cacheTimeMillis > 0);
    }

    @Test
    public void mainScreenBuildsTabsAndDrawerAndLoadsTheFirstPage() {
        MainActivity main = TestApp.startMain();
        List<LayoutItem> tabs = AppConfig.getInstance(main).uiConfig.getTabConfig().getItems();
        // One tab per configured item, with titles in configuration order.
        assertEquals(tabs.size(), main.mTabHost.getTabWidget().getTabCount());
        for (int i = 0; i < tabs.size(); i++) {
            TextView title = main.mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_title);
            assertEquals(tabs.get(i).getTitle(), title.getText().toString());
        }
        assertEquals("Home", ((TextView) main.findViewById(R.id.navTitle)).getText().toString());

        ListView menu = main.findViewById(R.id.listView);
        int items = AppConfig.getInstance(main).uiConfig.getLeftConfig().getItems().size();
        assertEquals(items, menu.getAdapter().getCount());
        // The drawer can be opened by gesture from the start edge.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.mDrawerLayout.getDrawerLockMode(Gravity.START));
        assertEquals("https://example.com/", TestApp.shadowPage(main).getLastLoadedUrl()); // the first tab's page
    }
}
