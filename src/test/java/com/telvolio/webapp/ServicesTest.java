/*
 * Runs the app's background services against a local HTTP server and checks what they store,
 * notify and post. setUp starts LocalAppServer on a temporary data folder, points the ad, filter
 * and update API URLs of the shared AppConfig at it, resets MainActivityHook's updateChecked flag
 * by reflection, and registers a Results subscriber for "js_download" messages. Each test writes
 * the server's answers into that folder with put, starts a service, and then waits with await or
 * runDownload. Both helpers let main-looper work run, because the services work on other threads
 * and part of their output lands on the main looper. tearDown unregisters the subscriber, finishes
 * activities and stops the server.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowserClient;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.model.IpRecord;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.stub.server.LocalAppServer;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.SerializeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * A fresh folder for each test, so files that are served or written never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private AppConfig cfg;
    private File data;
    private String base;
    private File ext;
    /**
     * Copy-on-write because Results appends from the posting thread while the test thread reads
     * its size and elements.
     */
    private final List<EventBusMessage> results = new CopyOnWriteArrayList<>();

    /** Sees the "js_download" results on the worker thread that posts them. */
    public static class Results {
        /**
         * The test's own list, shared by reference; messages are appended as they arrive.
         */
        final List<EventBusMessage> into;

        Results(List<EventBusMessage> into) {
            this.into = into;
        }

        /**
         * Receives every EventBusMessage but keeps only those whose flag1 is "js_download"; any
         * other flag is dropped.
         */
        @Subscribe
        public void on(EventBusMessage m) {
            if ("js_download".equals(m.flag1)) into.add(m);
        }
    }

    private Results listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cfg = AppConfig.getInstance(app);
        data = tmp.newFolder("data");
        // start is given port 0 and the data folder; the number it returns becomes the port of
        // every API URL below.
        base = "http://127.0.0.1:" + LocalAppServer.start(0, data);
        cfg.apiAdve = base + "/adve";
        cfg.apiUpdata = base + "/filter";
        cfg.apiUpdata2 = base + "/update";
        // Downloads are looked for under this folder, either in a subfolder named after the
        // package or under a path the page supplies.
        ext = Environment.getExternalStorageDirectory();
        // updateChecked is private and static, so only reflection can reset it; otherwise the
        // update tests would find the check already done.
        Field checked = MainActivityHook.class.getDeclaredField("updateChecked");
        checked.setAccessible(true);
        checked.set(null, false); // one check per process; each test is a new process
        listener = new Results(results);
        // Registered before the test body so no result is missed, and unregistered in tearDown so
        // no stale listener stays on the default bus.
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        TestApp.finishAll();
        LocalAppServer.stop();
    }

    private void put(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String pref(String key) {
        // Passes "" as the default, so a missing key reads as an empty string.
        return (String) PreferenceUtils.get(app, key, "");
    }

    /**
     * Polls up to 300 times at 20 ms, about 6 seconds, and calls TestApp.idle between polls so
     * queued callbacks can make the condition true. The last check fails the test with "timed
     * out".
     */
    private static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        assertTrue("timed out", ok.getAsBoolean());
    }

    /** Starts the service as Android does and waits until its worker stops it. */
    private void runToEnd(Class<? extends Service> cls, Intent intent) throws InterruptedException {
        // Creates the service and delivers one start command with flags 0 and start id 1; the wait
        // ends when the shadow records that the service stopped itself.
        Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(s).isStoppedBySelf());
    }

    /** Runs the download the app asked for, until its result is posted; says whether 100 % progress showed. */
    private boolean runDownload(Intent intent) throws InterruptedException {
        assertEquals(DownloadFileExcutorService.class.getName(), intent.getComponent().getClassName());
        // Counts results before the start, so the loop waits for one new post for up to about 6
        // seconds; that loop does not fail on timeout by itself.
        int before = results.size();
        Robolectric.buildService(DownloadFileExcutorService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 300 && results.size() == before; i++) Thread.sleep(20);
        boolean full = false;
        // Runs the main looper one task at a time and checks the notification after each task,
        // because a later task can replace the 100 % progress notice with the finished one. A
        // check only at the end would miss it.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Notification n = notification();
            // Only a notification that is still ongoing and at progress 100 counts, so the final
            // non-ongoing completion notice never sets full.
            full |= n != null && ongoing(n) && n.extras.getInt(Notification.EXTRA_PROGRESS) == 100;
        }
        return full;
    }

    private Notification notification() {
        // The tests read the download notification under id 0; the result is null until one is
        // posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static boolean ongoing(Notification n) {
        return (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    private EventBusMessage lastResult() {
        // The latest download result; it throws if none has arrived, so callers wait for a count
        // first.
        return results.get(results.size() - 1);
    }

    private static Intent downloadIntent(int type, String url) {
        // Builds the extras the download service reads: an int type and a one-element urls list.
        return new Intent().putExtra("type", type).putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(url)));
    }

    @Test
    public void adServiceStoresTheServersAdAndKeepsItOnNoAdOrError() throws Exception {
        // One image ad. The service is expected to fetch ad_file and keep both the saved file's
        // path and the serialized ad in preferences.
        put("ad.json", "{\"is_video\":0,\"ad_delay_time\":1500,\"ad_url\":\"https://ad.example/p\",\"ad_file\":\"a.png\"}");
        put("a.png", "image bytes");
        runToEnd(DownloadAdveService.class, null);
        assertEquals("image bytes", new String(Files.readAllBytes(new File(pref("advName")).toPath()), StandardCharsets.UTF_8));
        AdveMode ad = (AdveMode) SerializeUtils.deserialize(pref("advObject"));
        assertEquals("https://ad.example/p", ad.getDatas().getAd_url());
        assertEquals(1500, ad.getDatas().getAd_delay_time());
        // Exactly two requests are made: the ad query, then the file.
        assertEquals(Arrays.asList("GET /adve", "GET /files/a.png"), LocalAppServer.getRequests());

        String object = pref("advObject"), name = pref("advName");
        // An empty object and then unparsable JSON each cost one /adve request and nothing more,
        // four requests in all, and neither may replace the stored ad or delete its file.
        put("ad.json", "{}");
        runToEnd(DownloadAdveService.class, null);
        put("ad.json", "{broken");
        runToEnd(DownloadAdveService.class, null);
        assertEquals(4, LocalAppServer.getRequests().size());
        assertEquals(object, pref("advObject"));
        assertEquals(name, pref("advName"));
        assertTrue(new File(name).exists());
    }

    private List<String> storedIps() {
        List<String> ips = new ArrayList<>();
        for (IpRecord r : cfg.getIpRecords()) ips.add(r.getIp());
        return ips;
    }

    @Test
    public void filterServiceStoresTheNewerListForTheBrowsers() throws Exception {
        // The versions arrive out of order as 1, 3, 2; the service must choose vno 3 by its
        // number, not its position, and store only that list.
        put("filter.json", "{\"versions\":[{\"vno\":1,\"list\":[\"10.0.0.1\"]},"
                + "{\"vno\":3,\"list\":[\"10.0.0.3\",\"10.0.0.4\"]},{\"vno\":2,\"list\":[\"10.0.0.2\"]}]}");
        // The client's current vno is sent as a query parameter.
        runToEnd(UpdateFilterIpService.class, new Intent().putExtra("vno", "1"));
        assertEquals("GET /filter?vno=1", LocalAppServer.getRequests().get(0));
        assertEquals("3", pref("filter_vno"));
        assertEquals(Arrays.asList("10.0.0.3", "10.0.0.4"), storedIps());
        // LocalBrowserClient checks against the stored list: an IP from version 3 is blocked,
        // while one found only in version 1 is not.
        assertTrue(LocalBrowserClient.isBlocked(app, "http://10.0.0.4/page"));
        assertFalse(LocalBrowserClient.isBlocked(app, "http://10.0.0.1/page"));

        // up to date, then a server error: nothing changes
        runToEnd(UpdateFilterIpService.class, new Intent().putExtra("vno", "3"));
        put("filter.json", "{broken");
        // Each run still makes one request, three in all, and the stored vno and IPs are checked
        // again afterwards.
        runToEnd(UpdateFilterIpService.class, new Intent().putExtra("vno", "0"));
        assertEquals(3, LocalAppServer.getRequests().size());
        assertEquals("3", pref("filter_vno"));
        assertEquals(Arrays.asList("10.0.0.3", "10.0.0.4"), storedIps());
    }

    /**
     * Writes size zero bytes at dir/name, creating parent folders, and backdates the file so the
     * cache service sees its age.
     */
    private static File file(File dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void cacheServiceRemovesOldFilesThenTheOldestOverTheLimit() throws Exception {
        // Files older than one hour are to be removed, and then the total is held under
        // cacheLimitSize. The two 600,000-byte files together exceed that limit, and removing the
        // older one is expected to be enough.
        cfg.clearCacheEnabled = true;
        cfg.cacheTimeMillis = 3600_000;
        cfg.cacheLimitSize = 1;
        long now = System.currentTimeMillis();
        // old is two hours old and is removed for its age alone. big1 is 30 minutes old and big2
        // one minute old, so both pass the age rule and only their order by age decides between
        // them.
        File old = file(app.getCacheDir(), "web/old", 10, now - 7200_000);
        File big1 = file(new File(AppPaths.cachePath), "big1", 600_000, now - 1800_000);
        File big2 = file(new File(AppPaths.cachePath), "big2", 600_000, now - 60_000);
        File fresh = file(app.getCacheDir(), "fresh", 10, now);
        // With autoClearCache off the service runs and stops but removes nothing;
        // clearCacheEnabled alone is not enough.
        cfg.autoClearCache = false;
        runToEnd(CacheClearService.class, null);
        assertTrue(old.exists() && big1.exists());
        cfg.autoClearCache = true;
        runToEnd(CacheClearService.class, null);
        assertFalse(old.exists());
        assertFalse(big1.exists());
        assertTrue(big2.exists() && fresh.exists());
    }

    @Test
    public void pageDownloadsSaveWithNotificationAndAnswerTheCallback() throws Exception {
        cfg.jsDownloadFile = true;
        // 30,000 bytes with a non-zero last byte, so a truncated copy fails the array comparison.
        byte[] doc = new byte[30000];
        doc[29999] = 7;
        Files.write(new File(data, "doc.bin").toPath(), doc);
        MainActivity main = TestApp.startMain();
        String url = base + "/files/doc.bin";
        // The page bridge's two-argument downloadFile must start DownloadFileExcutorService;
        // runDownload checks the intent and runs the service.
        TestApp.bridge(main).downloadFile(url, "done1");
        assertTrue("progress shown", runDownload(shadowOf(app).getNextStartedService()));
        // Without a path, the file is saved under the package name in external storage and keeps
        // the URL's file name.
        assertArrayEquals(doc, Files.readAllBytes(new File(ext, app.getPackageName() + "/doc.bin").toPath()));
        // On success, the JavaScript callback is called with '1'.
        assertEquals("done1('1')", TestApp.lastJs(main));
        Notification n = notification();
        assertFalse(ongoing(n));
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).contains("doc.bin"));
        assertEquals("下载完成", n.extras.getString(Notification.EXTRA_TEXT));

        // The three-argument form adds a relative folder under external storage.
        TestApp.bridge(main).downloadFile(url, "docs/a/b", "done2");
        runDownload(shadowOf(app).getNextStartedService());
        assertArrayEquals(doc, Files.readAllBytes(new File(ext, "docs/a/b/doc.bin").toPath()));
        assertEquals("done2('1')", TestApp.lastJs(main));
    }

    /** Answers 200 and a first chunk, then breaks the connection once released. */
    private static int breakingServer(CountDownLatch release) throws Exception {
        // Binds to loopback on any free port with a backlog of 5; the accept loop runs until
        // accept throws.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    // Reads and drops the request lines up to the blank line that ends the
                    // headers.
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    OutputStream out = s.getOutputStream();
                    // Declares a chunked body and sends one 5-byte chunk without the closing
                    // zero-length chunk, so the client keeps waiting for more.
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
                    out.flush();
                    // Each connection is closed on its own thread once release is counted down, so
                    // the accept loop keeps serving.
                    new Thread(() -> {
                        try {
                            release.await();
                            s.close();
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    @Test
    public void downloadRefusesEscapesSurvivesRestartAndEndsNotificationOnFailure() throws Exception {
        // Created without a start command; onStartCommand is then called directly, so all the
        // commands below go to this one instance.
        DownloadFileExcutorService s = Robolectric.buildService(DownloadFileExcutorService.class).create().get();
        // A null intent, as the system delivers on a sticky restart, must not stop the later
        // commands from running.
        s.onStartCommand(null, 0, 1); // sticky restart
        // A path that climbs out of external storage must be refused before any request: doc.bin
        // never appears in the server's log, and no outside folder is created.
        s.onStartCommand(downloadIntent(2, base + "/files/doc.bin").putExtra("path", "../outside"), 0, 2);
        s.onStartCommand(downloadIntent(1, base + "/files/missing.bin"), 0, 2);
        await(() -> results.size() == 1);
        // A flage2 of 0 is the failure result, and the same value is expected for the
        // broken-server cases below.
        assertEquals(0, lastResult().flage2); // 404
        results.clear();
        CountDownLatch release = new CountDownLatch(1);
        String broken = "http://127.0.0.1:" + breakingServer(release);
        // A URL ending in .. has no usable file name; it must fail without ever posting a
        // notification.
        s.onStartCommand(downloadIntent(1, broken + "/f/.."), 0, 3);
        await(() -> results.size() == 1);
        assertEquals(0, lastResult().flage2);
        assertNull(notification());

        // This request gets headers and a first chunk, so an ongoing notification appears;
        // releasing the latch then breaks the connection in mid-body.
        s.onStartCommand(downloadIntent(1, broken + "/f/part.bin"), 0, 4);
        await(() -> notification() != null && ongoing(notification()));
        release.countDown();
        // The failure must both post a 0 result and leave the notification no longer ongoing.
        await(() -> results.size() == 2 && !ongoing(notification()));
        assertEquals(0, lastResult().flage2);
        assertFalse(new File(ext.getParentFile(), "outside").exists());
        // Only the missing file reached the local server; the breaking server is separate and logs
        // nothing here.
        assertEquals(Arrays.asList("GET /files/missing.bin"), LocalAppServer.getRequests());
    }

    /**
     * Calls onPageFinished on MainActivity's WebView by hand; in these tests this is what triggers
     * the update check.
     */
    private void firstPageReady(MainActivity main) {
        WebView page = TestApp.page(main);
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/");
    }

    @Test
    public void updateCheckOffersANewerVersionAndInstallsIt() throws Exception {
        int vc = AndroidUtils.getVersionCode(app);
        // Advertises a versionCode one above the installed one, so the app should offer the
        // update.
        put("update.json", "{\"versionCode\":" + (vc + 1) + ",\"versionName\":\"9.9\",\"url\":\"new.apk\",\"content\":\"notes\"}");
        put("new.apk", "apk bytes");
        MainActivity main = TestApp.startMain();
        firstPageReady(main);
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        // The installed versionCode is sent as a query parameter.
        assertEquals("GET /update?versionCode=" + vc, LocalAppServer.getRequests().get(0));
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The dialog must show the new versionName.
        d.getWindow().getDecorView().findViewsWithText(found, "9.9", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        // The last view found with the update button's text is clicked, and that click is expected
        // to start the download.
        d.getWindow().getDecorView().findViewsWithText(found, "立即更新", View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // The relative url from the update answer is expected to resolve against the server's
        // /files path.
        assertEquals(1, download.getIntExtra("type", 0));
        assertEquals(Arrays.asList(base + "/files/new.apk"), download.getStringArrayListExtra("urls"));
        runDownload(download);
        File apk = new File(ext, app.getPackageName() + "/new.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        Intent install = null;
        // Keeps the last started activity, which must be the VIEW intent for the package archive.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) install = i;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateCheckStaysQuietWithoutANewerVersion() throws Exception {
        // The same versionCode as the installed app. After the single request, 25 idle rounds of
        // 20 ms give any late dialog or download time to appear.
        put("update.json", "{\"versionCode\":" + AndroidUtils.getVersionCode(app) + ",\"url\":\"new.apk\"}");
        MainActivity main = TestApp.startMain();
        firstPageReady(main);
        await(() -> LocalAppServer.getRequests().size() == 1);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
