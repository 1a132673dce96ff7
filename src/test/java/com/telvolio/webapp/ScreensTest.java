/*
 * Drives the app's secondary screens under Robolectric: the about screen, the deep-link entry
 * activity, the image pager and the two web-page activities. Each test starts activities through
 * TestApp and reads their views by id. The web tests reach the WebView inside the X5Browser and
 * use its ShadowWebView to drive page loads, back history and load errors by hand. setUp fetches
 * the shared AppConfig so a test can change flags such as navEnabled or navBarAlphaText before it
 * starts a screen. tearDown calls TestApp.finishAll after every test.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.HtmlOpenApp;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, the deep link, the image pager, WebActivity, ThirdpartyActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Mask for the window's fullscreen bit; ANDed with the window flags, the result is either 0 or
     * FULL.
     */
    private static final int FULL = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    private AppConfig config;

    @Before
    public void setUp() {
        // The tests depend on this being the object the activities read: setting navEnabled to
        // false here is what hides the nav bar of the next About screen.
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestApp.finishAll();
    }

    /**
     * Reads a TextView's current text by id; the cast throws ClassCastException if the id belongs
     * to another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Unwraps the X5Browser at R.id.browser to the WebView it holds, so shadowOf can reach that
     * WebView's client and its call counters.
     */
    private static WebView inner(Activity a) {
        return (WebView) ((X5Browser) a.findViewById(R.id.browser)).getView();
    }

    /**
     * Always sets the url extra, but sets titleText only when title is non-null, so passing null
     * tests the screen's fallback title.
     */
    private static Intent web(Class<?> cls, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url);
        return title == null ? intent : intent.putExtra("titleText", title);
    }

    @Test
    public void aboutShowsNavBarAndVersionAndBackCloses() {
        AboutActivity about = TestApp.start(AboutActivity.class, null);
        assertEquals(View.VISIBLE, about.findViewById(R.id.navLayout).getVisibility());
        assertEquals("关于", text(about, R.id.navTitle));
        assertEquals(" V1.01.0.0.1", text(about, R.id.tv_code));
        about.findViewById(R.id.ivBack).performClick();
        assertTrue(about.isFinishing());

        // The change affects only activities started afterwards; the first About screen was
        // already laid out with the bar visible.
        config.navEnabled = false;
        about = TestApp.start(AboutActivity.class, null);
        assertEquals(View.GONE, about.findViewById(R.id.navLayout).getVisibility());
    }

    /**
     * Starts HtmlOpenApp with a VIEW intent for the given link. The activity must finish at once,
     * and the caller checks the intent it launched, which is null if it launched none.
     */
    private Intent openLink(String data) {
        HtmlOpenApp a = Robolectric.buildActivity(HtmlOpenApp.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(data))).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void deepLinkOpensPageOrSplashOrNothing() {
        // Everything after url= is passed on to WebActivity unchanged, including its own query
        // string with the nested back= address.
        Intent web = openLink("com.telvolio.kmilggf://url=http://a.test/p?back=http://b.test/");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://a.test/p?back=http://b.test/", web.getStringExtra("url"));
        // A link with the app's scheme but no url= part goes to the splash screen instead.
        assertEquals(SplashActivity.class.getName(),
                openLink("com.telvolio.kmilggf://home").getComponent().getClassName());
        // A foreign scheme launches nothing, so getNextStartedActivity returns null.
        assertNull(openLink("other://url=http://a.test/"));
    }

    @Test
    public void pagerStartsAtIndexCountsAndCloses() {
        // Three images with matching titles; index 2 selects the last one, and orientation "2" is
        // expected to request landscape.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_image", new ArrayList<>(Arrays.asList("http://i/a", "http://i/b", "http://i/c")));
        bundle.putStringArrayList("image_titles", new ArrayList<>(Arrays.asList("A", "B", "C")));
        bundle.putInt("index", 2);
        bundle.putString("orientation", "2");
        ViewPagerActivity pager = TestApp.start(ViewPagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra("bundle", bundle));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pager.getRequestedOrientation());
        // The counter is 1-based: index 2 of 3 shows as 3/3.
        assertEquals("3/3", text(pager, R.id.imageIndex));
        assertEquals("C", text(pager, R.id.imageTitle));
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(0);
        // After paging to item 0 by hand, both labels must follow the pager's new position.
        assertEquals("1/3", text(pager, R.id.imageIndex));
        assertEquals("A", text(pager, R.id.imageTitle));
        pager.findViewById(R.id.imageBack).performClick();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void webActivityLoadsWalksBackAndShowsErrors() {
        WebActivity page = TestApp.start(WebActivity.class, web(WebActivity.class, "http://a.test/1", "T"));
        // Records the loaded URLs, back and reload calls, and the WebViewClient the activity
        // installed.
        ShadowWebView shadow = shadowOf(inner(page));
        assertEquals("http://a.test/1", shadow.getLastLoadedUrl());
        // The shadow never finishes a load on its own, so the test calls the activity's client
        // directly. The title then comes from the titleText extra, and the window is not
        // fullscreen by default.
        shadow.getWebViewClient().onPageFinished(inner(page), "http://a.test/1");
        assertEquals("T", text(page, R.id.navTitle));
        assertEquals(0, page.getWindow().getAttributes().flags & FULL);

        // With history, back moves back inside the page; with none, back finishes the screen and
        // opens MainActivity.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The error is reported after back has already finished the activity, and the reload view
        // is still expected to show.
        shadow.getWebViewClient().onReceivedError(inner(page), -2, "x", "http://a.test/1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.reload).getVisibility());

        // Without a titleText extra the nav title stays empty.
        assertEquals("", text(TestApp.start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)), R.id.navTitle));
        // With navBarAlphaText set to "128", the next WebActivity is expected to be fullscreen and
        // to give its nav bar background an alpha of 128 out of 255.
        config.navBarAlphaText = "128";
        page = TestApp.start(WebActivity.class, web(WebActivity.class, "http://a.test/2", null));
        assertEquals(FULL, page.getWindow().getAttributes().flags & FULL);
        assertEquals(128, page.findViewById(R.id.navLayout).getBackground().getAlpha());
    }

    @Test
    public void thirdpartyButtonsFollowHistoryTitleFromPageAndErrorView() {
        // No titleText is passed, so after the second page finishes, the nav title shows that
        // page's URL.
        ThirdpartyActivity page = TestApp.start(ThirdpartyActivity.class, web(ThirdpartyActivity.class, "http://a.test/1", null));
        WebView view = inner(page);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://a.test/1", shadow.getLastLoadedUrl());
        // Loads a second page and marks history as available, then fires onPageFinished so the
        // activity refreshes its arrows: back is enabled and forward is disabled.
        view.loadUrl("http://a.test/2");
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageFinished(view, "http://a.test/2");
        assertTrue(page.findViewById(R.id.img_pre).isEnabled());
        assertFalse(page.findViewById(R.id.img_next).isEnabled());
        assertEquals("http://a.test/2", text(page, R.id.navTitle));
        // The toolbar's back and refresh buttons call straight into the WebView, and the shadow
        // counts each call once.
        page.findViewById(R.id.img_pre).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        page.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, shadow.getReloadInvocations());

        shadow.getWebViewClient().onReceivedError(view, -2, "x", "http://a.test/2");
        assertEquals(View.VISIBLE, page.findViewById(R.id.reload).getVisibility());
        // The close button finishes the screen even though history is still available.
        page.findViewById(R.id.img_close).performClick();
        assertTrue(page.isFinishing());
    }
}
