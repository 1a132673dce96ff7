/*
 * Robolectric tests of the splash screen's launch paths, each ending in the main screen or an ad
 * page: a first launch with guide pages, later launches with a countdown, skipping, and image and
 * video adverts. setUp puts the shared AppConfig into a known state. laterLaunch and storeAd seed
 * the preferences SplashActivity reads when it starts, so they must run before the activity is
 * started. The waiting helpers both sleep the thread and advance the main looper, so delays driven
 * by either clock can elapse. tearDown destroys every activity started through TestApp.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.SerializeUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.views.GuideViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Application app;
    private AppConfig cfg;
    /**
     * Version code of the app under test. Storing it under "isfirst" marks the guides as already
     * seen for this version, and the first test checks that leaving the guides stores it.
     */
    private int vc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cfg = AppConfig.getInstance(app);
        vc = AndroidUtils.getVersionCode(app);
        // Defaults each test starts from; single tests override these public fields before
        // starting the splash.
        cfg.adveEnabled = true;
        cfg.guideEvery = false;
        // storeAd writes files under the app's external files directory, so external storage is
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        TestApp.finishAll();
    }

    /**
     * The stored version code makes the splash treat this as a repeat launch, so the guides are
     * skipped. seconds is the countdown length as text; for example, "2" gives a first label of
     * "2s 跳过".
     */
    private void laterLaunch(String seconds) {
        PreferenceUtils.put(app, "isfirst", vc);
        cfg.startPageTime = seconds;
    }

    /**
     * Seeds an advert the way the splash reads it: a serialized AdveMode under "advObject" and the
     * path of a 3-byte file under "advName". video is 1 for a video ad and 0 for an image ad.
     */
    private void storeAd(int video, long delay, String file) throws Exception {
        AdveMode ad = new AdveMode();
        ad.setDatas(new AdveMode.Datas());
        ad.getDatas().setIs_video(video);
        ad.getDatas().setAd_delay_time(delay);
        ad.getDatas().setAd_url("https://ad.example/landing");
        File f = new File(app.getExternalFilesDir("adve"), file);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        PreferenceUtils.put(app, "advObject", SerializeUtils.serialize(ad));
        PreferenceUtils.put(app, "advName", f.getAbsolutePath());
        // Registers the file with the shadow player as a 2000 ms clip with no preparation delay,
        // so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Waits (real time, idling the main looper) for the next started activity; null if none within ms. */
    private static Intent next(Activity a, long ms) throws InterruptedException {
        // Each round sleeps 30 ms and advances the looper 100 ms, so looper time runs ahead of
        // wall time. A 500 ms budget allows about 16 rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(30);
            TestApp.idleFor(100);
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) return i;
        }
        return null;
    }

    private static void assertOpens(Activity a, Class<?> cls) throws InterruptedException {
        // A five-second budget; the assertion message fires when no activity was started in that
        // time.
        Intent i = next(a, 5000);
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
    }

    private static String skipText(Activity a, String want) throws InterruptedException {
        TextView skip = a.findViewById(R.id.btnSkip);
        // Polls up to 100 times, 20 ms apart. It returns the last label seen, so a mismatch fails
        // in the caller's assertEquals instead of hanging.
        for (int i = 0; i < 100 && !want.equals(skip.getText().toString()); i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        return skip.getText().toString();
    }

    private static void tap(View v) {
        // Down and up share one down time and sit 10 ms apart at (10,10). The pager then gets a
        // real touch sequence rather than a click callback.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void firstLaunchShowsGuidesLastPageOpensMainWithTransition() throws Exception {
        // Nothing is stored under "isfirst", so this counts as a first launch and the guide pager
        // is shown.
        SplashActivity s = TestApp.start(SplashActivity.class, null);
        GuideViewPager pager = s.findViewById(R.id.page);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        tap(pager);
        // A tap on the first of the three pages must not leave; half a second with no started
        // activity proves it.
        assertNull("only the last page leaves", next(s, 500));
        // Index 2 is the last of the three pages; false skips the scroll animation.
        pager.setCurrentItem(2, false);
        tap(pager);
        assertOpens(s, MainActivity.class);
        assertEquals(vc, PreferenceUtils.get(app, "isfirst", 0));
        // StartupTask: splashAnimator 1 = fade
        assertEquals(android.R.anim.fade_in, shadowOf(s).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void laterLaunchCountsDownStartsServicesThenMain() throws Exception {
        // A two-second countdown. "filter_vno" must reach UpdateFilterIpService as its "vno"
        // extra.
        laterLaunch("2");
        PreferenceUtils.put(app, "filter_vno", "5");
        long t0 = System.currentTimeMillis();
        SplashActivity s = TestApp.start(SplashActivity.class, null);
        assertEquals("2s 跳过", skipText(s, "2s 跳过"));
        assertEquals(View.GONE, s.findViewById(R.id.ivAdvertisement).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.page).getVisibility());
        Set<String> services = new HashSet<>();
        // Drains every service start recorded on the application, so the assertions below do not
        // depend on start order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
            if (i.getComponent().getClassName().equals(UpdateFilterIpService.class.getName()))
                assertEquals("5", i.getStringExtra("vno"));
        }
        assertTrue(services.contains(UpdateFilterIpService.class.getName()));
        assertTrue(services.contains(CacheClearService.class.getName()));
        assertTrue(services.contains(DownloadAdveService.class.getName()));
        assertOpens(s, MainActivity.class);
        // The hand-off to the main screen must take at least 900 ms of wall time after start.
        assertTrue(System.currentTimeMillis() - t0 >= 900);
    }

    @Test
    public void skipLeavesAtOnceAndLeavingStopsTheCountdown() throws Exception {
        // A five-second countdown, so reaching the main screen in under 2.5 s can only come from
        // the skip click.
        laterLaunch("5");
        SplashActivity s = TestApp.start(SplashActivity.class, null);
        long t0 = System.currentTimeMillis();
        s.findViewById(R.id.btnSkip).performClick();
        assertOpens(s, MainActivity.class);
        assertTrue(System.currentTimeMillis() - t0 < 2500);

        laterLaunch("2");
        // Built directly rather than through TestApp, so it is destroyed here. Waiting 1.6 s after
        // destroy must find no started activity, which shows the pending hand-off is dropped.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.pause().stop().destroy();
        assertNull(next(c.get(), 1600));
    }

    @Test
    public void guidesOnWithoutImagesStillReachMain() throws Exception {
        // With guides requested on every launch but no images, the splash must still reach the
        // main screen and store the version code.
        cfg.guideImages.getItem().clear();
        cfg.guideEvery = true;
        cfg.startPageTime = "1";
        SplashActivity s = TestApp.start(SplashActivity.class, null);
        assertOpens(s, MainActivity.class);
        assertEquals(vc, PreferenceUtils.get(app, "isfirst", 0));
    }

    @Test
    public void imageAdShowsCountsDownAndClickOpensItsPage() throws Exception {
        laterLaunch("1");
        // An image ad with ad_delay_time 1000. With these values the test expects the label to
        // start at "2s 跳过".
        storeAd(0, 1000, "ad.png");
        SplashActivity s = TestApp.start(SplashActivity.class, null);
        View ad = s.findViewById(R.id.ivAdvertisement);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("2s 跳过", skipText(s, "2s 跳过"));
        // A click on the ad opens WebActivity with the ad URL and finishes the splash. The 1.5 s
        // that follows must bring no main screen.
        ad.performClick();
        Intent i = next(s, 1000);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://ad.example/landing", i.getStringExtra("url"));
        assertTrue(s.isFinishing());
        assertNull("no main after the click", next(s, 1500));
    }

    @Test
    public void videoAdPlaysPausesWithActivitySkipsAndEndsInMain() throws Exception {
        laterLaunch("1");
        // A video ad with no extra delay. The controller is kept so the test can pause the
        // activity itself.
        storeAd(1, 0, "ad.mp4");
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity s = c.get();
        TexureviewVideo video = play(s);
        assertEquals("2s 跳过", skipText(s, "2s 跳过"));
        // Pausing the activity must also pause the player.
        c.pause();
        assertFalse(video.isPlaying());
        s.findViewById(R.id.btnSkip).performClick();
        assertOpens(s, MainActivity.class);
        // This controller is not in TestApp's list, so it is torn down here.
        c.stop().destroy();

        SplashActivity s2 = TestApp.start(SplashActivity.class, null);
        play(s2);
        // Untouched, the video run starts nothing in the first 300 ms. Main opens only after
        // another 2.5 s of looper time, which is longer than the 2000 ms clip.
        assertNull(next(s2, 300));
        TestApp.idleFor(2500);
        assertOpens(s2, MainActivity.class);

        PreferenceUtils.put(app, "advName", ""); // video ad not downloaded yet: the countdown leads
        assertOpens(TestApp.start(SplashActivity.class, null), MainActivity.class);
    }

    /** The surface becomes available as the window would make it; the player prepares and starts. */
    private static TexureviewVideo play(SplashActivity s) {
        // Under Robolectric no window creates the surface, so the listener is called with a dummy
        // 100×100 SurfaceTexture. Idling then lets the player prepare and start.
        TexureviewVideo video = s.findViewById(R.id.video);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        TestApp.idle();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, s.findViewById(R.id.btnSkip).getVisibility());
        return video;
    }
}
