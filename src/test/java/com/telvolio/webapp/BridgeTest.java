/*
 * Robolectric tests that call MainActivity's Bridge as the page script would, then check its
 * answers: callback scripts, toasts, dialogs, started activities and services, the clipboard and
 * AppConfig fields. They cover the share sheet and image shares, payment, sign-in and answers from
 * the WeChat SDK through WXEntryActivity, QR scanning behind the camera permission, cache
 * cleaning, push tags, device and phone data, downloads and closing the app. keys() swaps in
 * resources that return non-empty platform keys. QqSignIn, WeiboSignIn, AlipayPayment and
 * LocalAppServer hold static state that resetStandIns clears after every test. Jobs that answer
 * from worker threads are awaited by polling with short sleeps.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.kmilggf.wxapi.WXEntryActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.component.QRScanActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.ShareDialog;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.share.LoginHelper;
import com.telvolio.webapp.share.ShareManager;
import com.telvolio.webapp.stub.AlipayPayment;
import com.telvolio.webapp.stub.QqSignIn;
import com.telvolio.webapp.stub.WeiboSignIn;
import com.telvolio.webapp.stub.server.LocalAppServer;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.WebUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The page's bridge jobs, called on window.local_telvolio_obj as the page would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity main;
    private Bridge b;
    private AppConfig cfg;

    @Before
    public void setUp() {
        // The static ShareManager instance is cleared, so a test never reuses one made for an
        // earlier test's activity.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        main = TestApp.startMain();
        b = TestApp.bridge(main);
        cfg = AppConfig.getInstance(main);
    }

    @After
    public void tearDown() {
        TestApp.finishAll();
    }

    @After
    public void resetStandIns() {
        // Static users, payment result and server otherwise carry over into the next test.
        QqSignIn.setSignedInUser(null, null);
        WeiboSignIn.setSignedInUser(null, null, null);
        AlipayPayment.setResultStatus(AlipayPayment.FAILED);
        LocalAppServer.stop();
    }

    private String js() {
        return TestApp.lastJs(main);
    }

    /** Waits for a worker thread of the app to bring js to the page. */
    private String awaitJs(String expected) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds, then returns whatever js() holds, so a
        // timeout shows up as a failed equality in the caller.
        for (int i = 0; i < 200 && !expected.equals(js()); i++) Thread.sleep(25);
        return js();
    }

    private String toast() {
        // Idles first so a toast posted to the main looper has been shown.
        TestApp.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first clip item; with an empty clipboard getPrimaryClip returns null and this
        // throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String server() throws Exception {
        // Port 0 lets LocalAppServer pick a free port, and its return value becomes the port in
        // the URL of ad.png under stubs/server-data.
        return "http://127.0.0.1:" + LocalAppServer.start(0, new File("stubs/server-data")) + "/files/ad.png";
    }

    private void grant(String permission, int code) {
        // The shadow grants the permission before the result is delivered, so a permission
        // re-check by the app succeeds.
        shadowOf(main.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.idle();
    }

    private IntentForResult started() {
        TestApp.idle();
        // Returns null when nothing was started for a result.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Answers the denial dialog with its positive button. */
    private void confirm(String message) {
        // Fails unless the latest dialog is a showing AlertDialog with exactly this message.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Gives the app keys of every platform (the shipped strings are empty, so none is configured). */
    private void keys() {
        // Replaces the activity's mResources field through reflection. Only getString(int) on
        // these five ids answers "key" plus the id; every other lookup goes to a Resources built
        // from the same assets, metrics and configuration.
        Resources base = main.getResources();
        ReflectionHelpers.setField(main, "mResources", new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.QQ_APP_ID || id == R.string.QQ_AppSecret || id == R.string.WX_APP_ID
                        || id == R.string.WX_AppSecret || id == R.string.SINA_APP_KEY ? "key" + id : super.getString(id);
            }
        });
    }

    /**
     * Deletes the contents of dir depth-first but keeps dir itself; listFiles returns null for a
     * missing directory, which throws here.
     */
    private static void wipe(File dir) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) wipe(f);
            f.delete();
        }
    }

    private void install(String pkg) {
        // Registering the package with the shadow package manager makes the app treat that client
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    /** The tiles of the share sheet on screen. */
    private List<Button> tiles() {
        // Fails unless the latest dialog is a showing ShareDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());
        RecyclerView list = d.findViewById(R.id.mRlv);
        // RecyclerView creates its children only during layout, so it is measured and laid out at
        // 1080 pixels wide; without this the child count is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<Button> tiles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) tiles.add((Button) list.getChildAt(i).findViewById(R.id.mBtn));
        return tiles;
    }

    private void tap(String tile) {
        for (Button button : tiles()) {
            if (button.getText().toString().equals(tile)) {
                button.performClick();
                TestApp.idle();
                return;
            }
        }
        // Fails when no tile has that exact label.
        throw new AssertionError("no tile " + tile);
    }

    /**
     * The closing brace is left off so a test can add fields, e.g. SHARE +
     * ",\"platform\":\"qq\"}", or close it with SHARE + "}".
     */
    private static final String SHARE = "{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"https://example.com/i.png\",\"targetUrl\":\"https://example.com/t\",\"callbackMethod\":\"shareCb\"";

    @Test
    public void handshake() {
        // getDescription and getCharset only store into AppConfig; the charset is taken from the
        // content-type text, e.g. "gbk".
        b.getDescription("about us");
        assertEquals("about us", cfg.description);
        b.getCharset("text/html; charset=gbk");
        assertEquals("gbk", cfg.encoding);
        b.injectOk();
        assertEquals("appFinishiLoad('')", js());
        assertEquals(main.getString(R.string.inside_version_code), b.getBuild());
    }

    @Test
    public void shareSheetOffersEachConfiguredPlatformAndEachTileShares() {
        // With keys configured and the QQ package installed, the sheet offers six tiles in a fixed
        // order.
        keys();
        install("com.tencent.mobileqq");
        b.share(SHARE + "}");
        TestApp.idle();
        List<String> names = new ArrayList<>();
        for (Button tile : tiles()) names.add(tile.getText().toString());
        assertEquals(Arrays.asList("发送给朋友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制当前链接"), names);
        // The QQ tile starts a share aimed at that package, with request code 10103 and text made
        // of title, content and target URL joined by newlines; an OK result answers shareCb('1').
        tap("QQ好友");
        IntentForResult qq = started();
        assertEquals(10103, qq.requestCode);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        assertEquals("T\nC\nhttps://example.com/t", qq.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).receiveResult(qq.intent, Activity.RESULT_OK, null);
        assertEquals("shareCb('1')", js());

        b.share(SHARE + "}");
        TestApp.idle();
        // The tiles for apps that are not installed only toast; the failed Weibo tile answers
        // shareCb('2').
        tap("发送给朋友");
        assertEquals("您还没有安装微信", toast());
        b.share(SHARE + "}");
        TestApp.idle();
        tap("新浪微博");
        assertEquals("您还没有安装微博", toast());
        assertEquals("shareCb('2')", js());
        b.share(SHARE + "}");
        TestApp.idle();
        // The copy tile puts the page's current URL on the clipboard.
        tap("复制当前链接");
        assertEquals(main.getWebFragment().getUrl(), clip());
    }

    @Test
    public void shareRules() {
        b.share(SHARE + "}");
        TestApp.idle();
        // Without keys the sheet has a single tile.
        assertEquals(1, tiles().size());
        // Without content, target URL and callback fields, the share is refused with a toast.
        b.share("{\"title\":\"T\"}");
        assertEquals("分享内容不能为空！", toast());
        install("com.tencent.mobileqq");
        // With shareEnabled off, an explicit platform still shares straight to that app;
        // sharePlatformEnabled off shows the share_tip string.
        cfg.shareEnabled = false;
        b.share(SHARE + ",\"platform\":\"qq\"}");
        assertTrue(started().intent.getPackage().equals("com.tencent.mobileqq"));
        cfg.sharePlatformEnabled = false;
        b.share(SHARE + "}");
        assertEquals(main.getString(R.string.share_tip), toast());
    }

    @Test
    public void imageSharesCarryTheImage() throws Exception {
        install("com.tencent.mobileqq");
        String url = server();
        // The image is fetched from the local server off the main thread, so started() is polled
        // until the share intent appears.
        b.shareImageByPlatform("QQ", url, "imgCb");
        IntentForResult qq = null;
        for (int i = 0; i < 200 && qq == null; i++) { Thread.sleep(25); qq = started(); }
        assertImage(qq);
        keys();
        b.shareImage("{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"" + url + "\"}");
        awaitSheet();
        tap("QQ好友");
        assertImage(started());
        // The same file sent as a base64 data URL must also end up as an image stream.
        b.shareCutImage("data:image/png;base64," + Base64.encodeToString(Files.readAllBytes(new File("stubs/server-data/ad.png").toPath()), Base64.NO_WRAP));
        awaitSheet();
        tap("QQ好友");
        assertImage(started());

        // Earlier plain started activities are drained first, so the polled intent below is the
        // one for the timeline share, carrying both URLs as two streams.
        b.shareMultiImage(new String[]{url, url}, "two");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        Intent wx = null;
        for (int i = 0; i < 200 && wx == null; i++) { Thread.sleep(25); TestApp.idle(); wx = shadowOf(main).getNextStartedActivity(); }
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wx.getComponent().getClassName());
        assertEquals(2, wx.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Music and video shares to WeChat targets end in the not-installed toast.
        b.shareMusic("WEIXIN", "https://example.com/m", "https://example.com/m.mp3", "T", "C", null, "musicCb");
        assertEquals("您还没有安装微信", toast());
        b.shareVideo("WEIXIN_TIMELINE", "https://example.com/v", "T", "C", null, "videoCb");
        assertEquals("您还没有安装微信", toast());
    }

    private void awaitSheet() throws InterruptedException {
        // Resetting first keeps an earlier sheet from passing the instanceof check.
        ShadowDialog.reset();
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog); i++) { Thread.sleep(25); TestApp.idle(); }
    }

    private static void assertImage(IntentForResult share) {
        assertEquals("image/*", share.intent.getType());
        assertTrue(share.intent.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void payAnswersThroughPayAction() throws Exception {
        // AlipayPayment starts FAILED, which answers '-1'; PAID answers '0'.
        b.pay("order", "ALIPAY", "payCb");
        assertEquals("payCb('-1')", awaitJs("payCb('-1')"));
        AlipayPayment.setResultStatus(AlipayPayment.PAID);
        b.pay("order", "ALIPAY", "payCb");
        assertEquals("payCb('0')", awaitJs("payCb('0')"));
        // A PAY_ACTION broadcast after the answer changes nothing, because the callback answers
        // once.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.PAY_ACTION).putExtra("code", "-2"));
        assertEquals("payCb('0')", js()); // the callback answers once
        keys();
        // A WeChat pay with keys set answers '-1' to its own callback.
        b.pay("{\"partnerid\":\"p\",\"prepayid\":\"x\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}", "WEIXIN", "wxCb");
        assertEquals("wxCb('-1')", awaitJs("wxCb('-1')"));
    }

    @Test
    public void payRefusals() {
        // The refusals, in order: no WeChat app id, empty callback, a context whose package name
        // differs from the app's, no active network, and payEnabled off. None of them leaves
        // MainActivity.jsCallbackMethod set.
        b.pay("order", "WEIXIN", "wxCb");
        assertEquals("你没有填写微信APP_ID!", toast());
        b.pay("order", "ALIPAY", "");
        assertEquals("支付完成之后回调方法不能为空！", toast());
        keys();
        WebUtils.pay2(new ContextWrapper(main) {
            @Override
            public String getPackageName() {
                return "com.other";
            }
        }, TestApp.page(main), new PayModel("WEIXIN", "order", "wxCb"));
        assertEquals("微信文件缺失!", toast());
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setActiveNetworkInfo(null);
        b.pay("order", "ALIPAY", "payCb");
        assertEquals("请链接网络！", toast());
        cfg.payEnabled = false;
        b.pay("order", "ALIPAY", "payCb");
        assertEquals("你没有开通支付功能哦!", toast());
        assertNull(MainActivity.jsCallbackMethod);
    }

    @Test
    public void loginRedirectsOrCallsBack() {
        keys();
        // With a forwardurl the page loads that URL with platform, openid and token appended as
        // query parameters, ending in "&"; with callbackMethod it gets the user as JSON instead.
        QqSignIn.setSignedInUser("oid", "tok");
        b.login("{\"platform\":\"QQ\",\"forwardurl\":\"https://example.com/back\"}");
        TestApp.idle();
        assertEquals("https://example.com/back?platform=QQ&openid=oid&token=tok&", TestApp.shadowPage(main).getLastLoadedUrl());
        b.login("{\"platform\":\"QQ\",\"callbackMethod\":\"loginCb\"}");
        assertTrue(js(), js().matches("loginCb\\('\\{.*\"openid\":\"oid\".*'\\)") && js().contains("\"platform\":\"QQ\""));
        WeiboSignIn.setSignedInUser("uid", "wt", "rt");
        b.login("{\"platform\":\"SINA\",\"callbackMethod\":\"sinaCb\"}");
        TestApp.idle();
        assertTrue(js(), js().contains("\"openid\":\"uid\"") && js().contains("\"platform\":\"SINA\""));
    }

    /** Opens WXEntryActivity with an answer, as WeChat sends it: command 1 login, 2 share. */
    private void wechatAnswers(int command, BaseResp resp) {
        Bundle answer = new Bundle();
        // The response is written into the Bundle in the SDK's own format and then sent along as
        // extras of the entry activity's intent.
        resp.toBundle(answer);
        String content = "weixin://sendresp";
        // The same content string goes both into _mmessage_content and into the checksum call, so
        // the two must change together.
        TestApp.start(WXEntryActivity.class, new Intent(main, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", command)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm")));
    }

    @Test
    public void wechatAnswersReachLoginAndShareCallbacks() {
        // A successful login answer reaches the stored callback as JSON with the code and platform
        // WEIXIN; the same response reused with a cancel code only toasts.
        LoginHelper.getInstance(main).setForwardUrl(""); // as WebUtils.login leaves it when WeChat opens
        LoginHelper.getInstance(main).setCallbackMethod("wxLogin");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c0de";
        wechatAnswers(1, auth);
        assertTrue(js(), js().startsWith("wxLogin(") && js().contains("\"code\":\"c0de\"") && js().contains("\"platform\":\"WEIXIN\""));
        auth.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(1, auth);
        assertEquals("微信登录失败", toast());
        // Share answers go to WebUtils.callbackMethod: success gives '1', cancel gives '0'.
        WebUtils.callbackMethod = "wxShare";
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        wechatAnswers(2, share);
        assertEquals("wxShare('1')", js());
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(2, share);
        assertEquals("wxShare('0')", js());
    }

    @Test
    public void loginRefusals() {
        // The refusals, in order: no keys, neither callback nor forward URL, QQ and Weibo without
        // a signed-in user, WeChat not installed, and loginEnabled off.
        b.login("{\"platform\":\"QQ\",\"callbackMethod\":\"cb\"}");
        assertEquals("请检查QQ_APP_ID或者QQ_AppSecret是否配置正确", toast());
        b.login("{\"platform\":\"QQ\"}");
        assertEquals("登录成功后跳转地址与登录成功后回调的js函数不能同时为空！", toast());
        keys();
        b.login("{\"platform\":\"QQ\",\"callbackMethod\":\"cb\"}");
        assertEquals("QQ未登录", toast());
        b.login("{\"platform\":\"WEIXIN\",\"callbackMethod\":\"cb\"}");
        assertEquals("您还没有安装微信", toast());
        b.login("{\"platform\":\"SINA\",\"callbackMethod\":\"cb\"}");
        assertEquals("微博未登录", toast());
        cfg.loginEnabled = false;
        b.login("{\"platform\":\"QQ\",\"callbackMethod\":\"cb\"}");
        assertEquals("你没有开通联合登陆功能哦!", toast());
    }

    @Test
    public void qrScanAsksForCameraThenAnswersTheCallback() {
        b.qrcoder("Scan", "qrCb");
        // The first call asks for the camera with request code 110; an interrupted request with
        // empty arrays is ignored, and the later grant starts the scanner for result with code
        // 1000.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(110, new String[0], new int[0]); // request interrupted
        grant(Manifest.permission.CAMERA, 110);
        IntentForResult scan = started();
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1000, scan.requestCode);
        assertEquals("Scan", scan.intent.getStringExtra("title"));
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "it's").putExtra("callback", "qrCb"));
        // The scanned text is escaped for the script, so it's becomes 'it\'s'.
        assertEquals("qrCb('it\\'s')", js());

        // Without a callback, the scanned URL is loaded into the page.
        b.qrcoderWithCallback(null);
        scan = started();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", "https://example.com/scanned"));
        TestApp.idle();
        assertEquals("https://example.com/scanned", TestApp.shadowPage(main).getLastLoadedUrl());
    }

    @Test
    public void qrScanAfterRefusalLeadsToSettings() {
        // This preference marks the camera as refused before, so the call shows the settings
        // dialog rather than asking again. The settings screen is opened with code 1100, and
        // returning from it with the permission granted starts the scanner.
        PreferenceUtils.put(main, "permission_camera_key", "1");
        b.qrcoder("Scan", "qrCb");
        confirm("需要您开启相机权限!");
        IntentForResult settings = started();
        assertEquals(1100, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(QRScanActivity.class.getName(), started().intent.getComponent().getClassName());
        cfg.qrcodeEnabled = false;
        b.qrcoder("Scan", "qrCb");
        assertEquals("您没有开通扫一扫功能哦!", toast());
    }

    @Test
    public void cacheCleansWithDialogAndReportsItsSize() throws Exception {
        // A 4096-byte file under cache/WebView gives cleanCache something to delete while its
        // LoadingDialog shows; the dialog is hidden within 1000 ms of idling.
        File web = new File(main.getCacheDir(), "WebView");
        web.mkdirs();
        Files.write(new File(web, "page").toPath(), new byte[4096]);
        b.cleanCache();
        TestApp.idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertFalse(web.exists());
        TestApp.idleFor(1000);
        assertFalse(loading.isShowing());
        wipe(main.getCacheDir());
        // After wiping, the cache holds a single 2048-byte file, and its size is formatted by
        // Formatter, so the expected text follows the test locale.
        Files.write(new File(main.getCacheDir(), "x").toPath(), new byte[2048]);
        b.getCacheSize("sizeCb");
        assertEquals("sizeCb('" + Formatter.formatFileSize(main, 2048) + "')", js());
        cfg.clearCacheEnabled = false;
        b.cleanCache();
        assertEquals("您没有开通此功能哦", toast());
    }

    @Test
    public void pushTagsAndTokenReachTheirCallbacks() {
        // pushTag values "1" and "2" select different push paths, and both answer '1' here.
        cfg.pushTag = "1";
        b.registerPushTag("a,b", "tagCb");
        assertEquals("tagCb('1')", js()); // the push stand-ins register nothing: failed
        cfg.pushTag = "2";
        b.registerPushTag("vip", "miCb");
        assertEquals("miCb('1')", js());
        // A null tag list answers nothing new; an empty callback name is refused with a toast.
        b.registerPushTag(null, "miCb");
        b.registerPushTag("vip", "");
        assertEquals("请添加回调方法", toast());
        cfg.tagPushEnabled = false;
        b.registerPushTag("vip", "miCb");
        assertEquals("您没有开通此功能！", toast());

        // The activity is rebuilt after setting the manufacturer and the HMS app id metadata, so
        // the new instance picks push type "3" at start; getToken then answers an empty token.
        TestApp.finishAll();
        ShadowBuild.setManufacturer("HUAWEI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putInt("com.huawei.hms.client.appid", 100);
        main = TestApp.startMain();
        b = TestApp.bridge(main);
        assertEquals("3", AppConfig.getInstance(main).pushTag);
        b.getToken("tokCb");
        assertEquals("tokCb('')", js());
    }

    @Test
    public void clipboard() {
        // Copying the page URL also toasts; copyText and getClipboardText share the same
        // clipboard, and the read-back is escaped for the script.
        b.copyUrlToClipboard();
        TestApp.idle();
        assertEquals(main.getWebFragment().getUrl(), clip());
        assertEquals("复制成功!", toast());
        b.copyText("it's");
        assertEquals("it's", clip());
        b.getClipboardText("clipCb");
        assertEquals("clipCb('it\\'s')", js());
    }

    @Test
    public void deviceIdentifierAsksForPhoneStateThenAnswers() {
        // A fixed ANDROID_ID gives AndroidUtils.getDeviceId something to read.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        b.getDeviceIdentifier("idCb");
        // The first call asks for phone state with code 140, and after the grant it answers
        // through a loaded javascript: URL; once granted, later calls answer at once.
        assertEquals(140, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.READ_PHONE_STATE, 140);
        String id = AndroidUtils.getDeviceId(main);
        assertEquals("javascript:idCb('" + id + "')", TestApp.shadowPage(main).getLastLoadedUrl());
        b.getDeviceIdentifier("idCb2");
        assertEquals("idCb2('" + id + "')", js());

        // After a denial the call shows the settings dialog, opens settings with code 1400, and
        // answers idCb3 when the user comes back with the permission granted.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        b.getDeviceIdentifier("idCb3");
        confirm("需要您开启电话权限!");
        IntentForResult settings = started();
        assertEquals(1400, settings.requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("idCb3('" + id + "')", js());
        cfg.imeiEnabled = false;
        b.getDeviceIdentifier("idCb");
        assertEquals("您没有开通此功能哦", toast());
    }

    @Test
    public void phoneInfoAndVersionsAndWifi() {
        b.setJsPhoneInfo("infoCb");
        // Phone info waits for the phone-state permission with code 10131, then sends JSON that
        // includes Build.BRAND.
        assertEquals(10131, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.READ_PHONE_STATE, 10131);
        assertTrue(js(), js().startsWith("infoCb('{") && js().contains("\"brand\":\"" + Build.BRAND + "\""));
        b.getVersionCode("vcCb");
        assertEquals("vcCb('" + AndroidUtils.getVersionCode(main) + "')", js());
        b.getVersionName("vnCb");
        assertEquals("vnCb('" + AndroidUtils.getVersionName(main) + "')", js());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        b.getWifiSSID("ssidCb");
        // The SSID callback uses double quotes and ends in a semicolon, unlike the other
        // callbacks.
        assertEquals("ssidCb(\"Home\");", js());
        // Each disabled switch ends in its own toast.
        cfg.ssidEnabled = false;
        b.getWifiSSID("ssidCb");
        assertEquals("请开启获取wifi名称权限", toast());
        cfg.readPhone = false;
        b.setJsPhoneInfo("infoCb");
        assertEquals("您没有开启此功能", toast());
    }

    @Test
    public void downloadsRunTheServiceAndAnswer() throws Exception {
        String url = server();
        b.downloadFile(url, "dlCb");
        TestApp.idle();
        // downloadFile starts the download service with type 1 and the URL list; the test then
        // runs that service itself, and its answer comes from a worker thread, hence awaitJs.
        Intent svc = shadowOf(main).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), svc.getComponent().getClassName());
        assertEquals(1, svc.getIntExtra("type", 0));
        assertEquals(Arrays.asList(url), svc.getStringArrayListExtra("urls"));
        Robolectric.buildService(DownloadFileExcutorService.class, svc).create().startCommand(0, 1);
        assertEquals("dlCb('1')", awaitJs("dlCb('1')"));
        // The overload with a path uses type 2 and passes the path on.
        b.downloadFile(url, "Download/bridge", "dl2Cb");
        TestApp.idle();
        svc = shadowOf(main).getNextStartedService();
        assertEquals(2, svc.getIntExtra("type", 0));
        assertEquals("Download/bridge", svc.getStringExtra("path"));
        cfg.jsDownloadFile = false;
        b.downloadFile(url, "dlCb");
        assertEquals("没有开启此功能!", toast());
    }

    @Test
    public void closeFinishesEveryScreenAndExits() {
        PreferenceUtils.put(main, "js_orientation", "1");
        // The security manager turns System.exit into a SecurityException carrying the status; the
        // empty checkPermission allows everything else, including removing the manager in the
        // finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            b.setJsClose();
            // Reached only if setJsClose returns without calling exit.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, the close finishes the activity and clears the stored orientation.
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.get(main, "js_orientation", ""));
    }
}
