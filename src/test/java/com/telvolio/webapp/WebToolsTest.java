/*
 * Robolectric tests that drive the main tab page and WebActivity through their WebView hooks and
 * the JavaScript bridge. They check the dialogs, started intents, broadcasts, toasts and loaded
 * URLs that result. setUp serves two generated QR-code PNGs from a local HTTP server, so the
 * long-press image actions have real bytes to fetch and decode. Tests that use the tab page call
 * startMain first, then use shadows to act and await to wait for background work. Several tests
 * change AppConfig fields partway through, so the order of steps inside a test matters.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.WebFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab page tools: gallery, long-press menus, other browser, upload, fingerprint; WebActivity's image menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebToolsTest {
    /**
     * The application from Robolectric's runtime, used for system services, package and permission
     * shadows, and recorded broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write this object's public flags directly (qrcodeEnabled, longClickSaveImage,
     * appointBrowser and others) to change what the page offers.
     */
    private AppConfig config;
    /**
     * Bound to loopback on port 0 so the OS picks a free port; base holds the matching root URL,
     * ending in a slash.
     */
    private HttpServer server;
    private String base;
    private byte[] httpQr;
    /**
     * main, page and shadow stay null until startMain runs, so tests that touch the tab page must
     * call it first.
     */
    private MainActivity main;
    private WebView page;
    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        config = AppConfig.getInstance(app);
        // Both images are encoded before the server starts, so the handler lambda can capture
        // them.
        httpQr = qr("http://q.test/next");
        final byte[] textQr = qr("hello");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Any path ending in text.png gets the "hello" QR, and every other path gets the URL
            // QR; for example, base + "http.png" is answered with httpQr.
            byte[] body = ex.getRequestURI().getPath().endsWith("text.png") ? textQr : httpQr;
            // The body length is known up front, so it is sent as a fixed Content-Length.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // getAddress().getPort() reads back the port the OS actually assigned in place of 0.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The storage permissions are granted up front for the save-image steps, which write into
        // the public Pictures directory.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        // Activities are finished before the server stops.
        TestApp.finishAll();
        server.stop(0);
    }

    private void startMain() {
        main = TestApp.startMain();
        page = TestApp.page(main);
        shadow = shadowOf(page);
    }

    /**
     * Encodes text as a 200 by 200 ZXing bit matrix and copies each module to one pixel. A set
     * module becomes opaque black and a clear one opaque white. The bitmap is then compressed to
     * PNG; PNG is lossless, so the quality value of 100 has no effect.
     */
    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep between checks, about five seconds in all, and
     * calls TestApp.idle each round so posted work can run. If the condition already holds, the
     * loop body never runs. The final assertTrue fails the test if the condition never became
     * true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            TestApp.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search for a TextView whose text exactly equals the given string. Children are
     * visited in index order and the first match is returned, or null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup simply
        // skips the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A WebView long press calls the view's long-click listener (Robolectric's WebView does not). */
    private Dialog longPress(WebView view, int type, String extra) {
        // The latest dialog is recorded before the press, so a dialog left over from an earlier
        // press is not mistaken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // The listener reads this hit-test result to decide between the image and link menus.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        TestApp.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no new dialog appeared or the new one is not showing; tests use this
        // to assert that a menu is suppressed.
        return d == before || !d.isShowing() ? null : d;
    }

    /**
     * findViewById must find the id in the dialog; otherwise this throws rather than returning
     * false.
     */
    private static boolean shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The saved file is identified by the media-scanner broadcast sent after writing. The first
     * such broadcast's data path is returned, or null until one has been sent.
     */
    private File saved() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                return new File(i.getData().getPath());
            }
        }
        return null;
    }

    @Test
    public void markedImagesOpenPagerAtClickedIndex() {
        startMain();
        Bridge bridge = TestApp.bridge(main);
        // This URL is read before onPageFinished, and the pager list asserted below holds only a,
        // b and c.
        bridge.readImageUrl("http://i.test/old.png");
        shadow.getWebViewClient().onPageFinished(page, "http://p.test/");
        // onPageFinished must load script containing bslImgClick, the hook the page uses to report
        // image clicks.
        assertTrue(TestApp.lastJs(main).contains("bslImgClick"));
        for (String u : Arrays.asList("http://i.test/a.png", "http://i.test/b.png", "http://i.test/c.png")) {
            bridge.readImageUrl(u);
        }
        // The clicked image is taken from this hit-test result, not from openImage's empty
        // argument. b.png sits at position 1 in [a, b, c], which gives index 1.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://i.test/b.png"));
        bridge.openImage("");
        TestApp.idle();
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), pager.getComponent().getClassName());
        Bundle b = pager.getBundleExtra("bundle");
        assertEquals(Arrays.asList("http://i.test/a.png", "http://i.test/b.png", "http://i.test/c.png"), b.getStringArrayList("list_image"));
        assertEquals(1, b.getInt("index"));
        assertEquals("1", b.getString("orientation"));
    }

    @Test
    public void longPressSheetOffersEnabledEntriesAndDoesThem() throws Exception {
        startMain();
        // base + "http.png" is served httpQr, so the same image is used for the save and decode
        // steps.
        Dialog sheet = longPress(page, WebView.HitTestResult.IMAGE_TYPE, base + "http.png");
        assertTrue(shown(sheet, R.id.saveImage) && shown(sheet, R.id.copyImageUrl) && shown(sheet, R.id.qrCode));
        // For a plain image, with no enclosing link, the link section of the sheet is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.srcImageLayout).getVisibility());
        sheet.findViewById(R.id.saveImage).performClick();
        await(() -> saved() != null);
        File file = saved();
        // The image lands in the public Pictures directory with exactly the server's byte count,
        // and a MediaStore images insert is recorded.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertEquals(httpQr.length, file.length());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(main.getContentResolver()).getInsertStatements().get(0).getUri());

        // Decoding a QR that holds a URL loads that URL into the page itself.
        longPress(page, WebView.HitTestResult.IMAGE_TYPE, base + "http.png").findViewById(R.id.qrCode).performClick();
        await(() -> "http://q.test/next".equals(shadow.getLastLoadedUrl()));
        // A QR holding plain text ("hello") is shown in a dialog instead of being loaded.
        longPress(page, WebView.HitTestResult.IMAGE_TYPE, base + "text.png").findViewById(R.id.qrCode).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "hello") != null);

        sheet = longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://l.test/x");
        assertEquals(View.GONE, sheet.findViewById(R.id.type1).getVisibility());
        sheet.findViewById(R.id.copyUrl).performClick();
        ClipboardManager clip = app.getSystemService(ClipboardManager.class);
        assertEquals("http://l.test/x", clip.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://l.test/x").findViewById(R.id.openBrowser).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://l.test/x", view.getDataString());

        // an image link: the WebView answers requestFocusNodeHref with the link and the image
        Field field = WebFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        // The fragment's private handler is read by reflection, and message 6 is posted with url
        // and src in its data bundle, the keys requestFocusNodeHref fills in.
        Message msg = ((android.os.Handler) field.get(main.getWebFragment())).obtainMessage(6);
        msg.getData().putString("url", "http://l.test/y");
        msg.getData().putString("src", base + "http.png");
        msg.sendToTarget();
        TestApp.idle();
        sheet = ShadowDialog.getLatestDialog();
        // With both a link and an image present, the sheet shows the image section and the link
        // section together.
        assertTrue(shown(sheet, R.id.srcImageLayout) && shown(sheet, R.id.type1));
        sheet.findViewById(R.id.copyImageUrl).performClick();
        // Copy image URL copies the src, not the link.
        assertEquals(base + "http.png", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Turning features off hides their entries. Once save, QR and copy are all off, the image
        // sheet has nothing to offer, so no dialog opens.
        config.qrcodeEnabled = false;
        config.longClickCopyImageUrl = false;
        sheet = longPress(page, WebView.HitTestResult.IMAGE_TYPE, base + "http.png");
        assertEquals(View.GONE, sheet.findViewById(R.id.qrCode).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.copyImageUrl).getVisibility());
        config.longClickSaveImage = false;
        assertNull(longPress(page, WebView.HitTestResult.IMAGE_TYPE, base + "http.png"));
        // With long-click disabled as a whole, even a link press opens no dialog.
        config.longClickEnabled = false;
        assertNull(longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://l.test/x"));
    }

    @Test
    public void webActivityImageMenuSavesAndReadsCode() throws Exception {
        WebActivity activity = TestApp.start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", base));
        // WebActivity hosts an X5Browser, and getView returns the WebView that the long-press
        // listener is attached to.
        WebView inner = (WebView) ((X5Browser) activity.findViewById(R.id.browser)).getView();
        final List<String> results = new ArrayList<>();
        // In WebActivity a decoded QR is not loaded. It is sent as a local broadcast whose
        // "result" extra carries the text, and this receiver collects it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("result"));
            }
        }, new IntentFilter("com.momo.zxing.utils.LongClickImage"));
        longPress(inner, WebView.HitTestResult.IMAGE_TYPE, base + "http.png").findViewById(R.id.saveImage).performClick();
        await(() -> saved() != null);
        assertEquals(httpQr.length, saved().length());
        longPress(inner, WebView.HitTestResult.IMAGE_TYPE, base + "http.png").findViewById(R.id.qrCode).performClick();
        await(() -> results.contains("http://q.test/next"));
        // WebActivity's menu is offered only for images; a link press opens nothing.
        assertNull(longPress(inner, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://l.test/"));
    }

    /**
     * Registers a fake package whose single activity, pkg + ".Main", carries the given intent
     * filters, so package-manager queries can resolve to it.
     */
    private void install(String pkg, IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        for (IntentFilter f : filters) {
            pm.addIntentFilterForActivity(c, f);
        }
    }

    private static IntentFilter filter(String action, String... categories) {
        IntentFilter f = new IntentFilter(action);
        for (String c : categories) {
            f.addCategory(c);
        }
        return f;
    }

    private void installBrowser(String pkg) {
        // A browser is modelled as handling ACTION_VIEW for http with the BROWSABLE and DEFAULT
        // categories, plus a launcher entry.
        IntentFilter view = filter(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        install(pkg, view, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Sets the configured browser, asks the bridge to open the URL elsewhere, and returns the
     * activity started, or null if none was.
     */
    private Intent awake(String browser) {
        config.appointBrowser = browser;
        TestApp.bridge(main).awakeOtherWebview("http://o.test/");
        TestApp.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void otherBrowserConfiguredOrChosen() {
        startMain();
        // Value "1" with no matching browser installed starts nothing and shows a toast instead.
        assertNull(awake("1"));
        assertEquals("您没有安装UC浏览器", ShadowToast.getTextOfLatestToast());
        installBrowser("com.UCMobile");
        installBrowser("org.other.browser");
        // Once installed, value "1" targets that browser's activity directly and passes the URL as
        // data.
        Intent uc = awake("1");
        assertEquals("com.UCMobile.Main", uc.getComponent().getClassName());
        assertEquals("http://o.test/", uc.getDataString());
        assertEquals("com.UCMobile", awake("0").getComponent().getPackageName());

        // An empty value starts nothing directly and shows a chooser dialog fragment tagged
        // browserListDialog, listing both installed browsers.
        assertNull(awake(""));
        AlertDialog chooser = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("browserListDialog")).getDialog();
        ListView list = chooser.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 starts the second listed browser with the same URL.
        list.performItemClick(null, 1, 1);
        Intent chosen = shadowOf(main).getNextStartedActivity();
        assertEquals("org.other.browser.Main", chosen.getComponent().getClassName());
        assertEquals("http://o.test/", chosen.getDataString());
    }

    /**
     * The callback appends each answer to the list, null included, so answers.size() counts
     * finished chooser requests. The parameters ask for multiple files, with no accept types and
     * no capture.
     */
    private ValueCallback<Uri[]> chooseFile(final List<Uri[]> answers) {
        ValueCallback<Uri[]> cb = answers::add;
        shadow.getWebChromeClient().onShowFileChooser(page, cb, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            public String[] getAcceptTypes() {
                return new String[0];
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
        return cb;
    }

    /**
     * Clicks the dialog entry labelled choice and returns the activity started for a result, or
     * null if none was.
     */
    private ShadowActivity.IntentForResult pick(String choice) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice).performClick();
        TestApp.idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void fileInputGetsPickedFilesOrCancel() throws Exception {
        startMain();
        List<Uri[]> answers = new ArrayList<>();
        chooseFile(answers);
        ShadowActivity.IntentForResult picker = pick("选择图片");
        assertEquals("droidninja.filepicker.FilePickerActivity", picker.intent.getComponent().getClassName());
        // Multiple mode makes the picker's max_count Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, picker.intent.getIntExtra("max_count", 0));
        String dir = app.getCacheDir() + "/";
        Intent data = new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Arrays.asList(dir + "a.jpg", dir + "v.mp4")));
        // Two picked paths come back as one answer holding two Uris, in the order they were
        // picked.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);
        assertEquals(1, answers.size());
        assertEquals(2, answers.get(0).length);
        assertTrue(answers.get(0)[0].toString().endsWith("/a.jpg"));

        chooseFile(answers);
        picker = pick("选择视频");
        assertTrue(picker.intent.getBooleanExtra("video_picker", false));
        // A cancelled picker still answers the page, with null, so the file input is released.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        chooseFile(answers);
        assertNull(pick("拍照")); // no camera app
        // When no capture activity exists, nothing starts and the callback is answered with null
        // right away.
        assertNull(answers.get(2));
        install("cam.app", filter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, Intent.CATEGORY_DEFAULT));
        chooseFile(answers);
        picker = pick("拍照");
        // On RESULT_OK with null data, the answer is the Uri that was passed as EXTRA_OUTPUT to
        // the camera.
        Uri output = picker.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals(output, answers.get(3)[0]);

        chooseFile(answers);
        // Cancelling the choice dialog itself also answers null; five chooser requests give five
        // answers.
        ShadowDialog.getLatestDialog().cancel();
        TestApp.idle();
        assertEquals(5, answers.size());
        assertNull(answers.get(4));
    }

    @Test
    public void fingerprintAnswersPage() {
        startMain();
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        Bridge bridge = TestApp.bridge(main);
        bridge.fingerprint("onPrint");
        TestApp.idle();
        // With no sensor detected, the named callback is called at once with "0".
        assertEquals("javascript:onPrint(\"0\")", shadow.getLastLoadedUrl()); // no sensor

        fp.setIsHardwareDetected(true);
        fp.setHasEnrolledFingerprints(true);
        // A dotted callback name is accepted and used as written.
        bridge.fingerprint("app.onPrint");
        fp.authenticationSucceeds();
        TestApp.idle();
        assertEquals("javascript:app.onPrint(\"1\")", shadow.getLastLoadedUrl());

        bridge.fingerprint("again");
        // Two failures show a toast counting the attempts left, and the third failure answers the
        // page with "0".
        fp.authenticationFails();
        fp.authenticationFails();
        TestApp.idle();
        assertEquals("还可以尝试1次", ShadowToast.getTextOfLatestToast());
        fp.authenticationFails();
        TestApp.idle();
        assertEquals("javascript:again(\"0\")", shadow.getLastLoadedUrl());

        // A name containing JavaScript punctuation triggers no load, so the last loaded URL is
        // still the previous answer.
        bridge.fingerprint("alert(1);x");
        TestApp.idle();
        assertEquals("javascript:again(\"0\")", shadow.getLastLoadedUrl());
    }
}
