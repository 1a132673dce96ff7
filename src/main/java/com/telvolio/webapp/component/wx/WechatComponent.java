package com.telvolio.webapp.component.wx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.utils.AndroidUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * WeChat through its open SDK: sharing to a chat or the timeline, launching a mini program and
 * WeChat pay (whose answer comes back through WXPayEntryActivity).
 */
public class WechatComponent {

    /** Longest side of a thumbnail; WeChat refuses thumbnails over 64 KB. */
    private static final int THUMB_SIZE = 150;
    /** Longest side of a shared image. */
    private static final int IMAGE_SIZE = 1280;

    /**
     * One instance, replaced only when the app id changes.
     */
    private static WechatComponent instance;

    /**
     * Kept as given. openXCX posts its callback only when this is MainActivity.
     */
    private final Context context;
    private final String appId;
    private final IWXAPI api;

    public WechatComponent(Context context, String appId, String appSecret) {
        this.context = context;
        this.appId = appId;
        // The SDK gets the application context; the true argument turns on its signature check.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        // Registration must come before any sendReq.
        api.registerApp(appId);
    }

    /** One component per app id. */
    public static synchronized WechatComponent factory(Context context, String appId, String appSecret) {
        if (instance == null || !TextUtils.equals(instance.appId, appId)) {
            instance = new WechatComponent(context, appId, appSecret);
        }
        return instance;
    }

    /**
     * Shares to a chat.
     *
     * @param type 0 the page at url, with the image as thumbnail; 1 image, 2 screenshot: the image itself
     */
    public void shareWX(String title, String content, String imagePath, String url, int type) {
        share(SendMessageToWX.Req.WXSceneSession, title, content, imagePath, url, type);
    }

    /** Shares to the timeline; see {@link #shareWX}. */
    public void shareWXTimeline(String title, String content, String imagePath, String url, int type) {
        share(SendMessageToWX.Req.WXSceneTimeline, title, content, imagePath, url, type);
    }

    /** Shares music; platform "WEIXIN_TIMELINE" goes to the timeline, else to a chat. */
    public void shareMusic(String platform, String musicUrl, String dataUrl, String title, String desc, String thumb) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = dataUrl;
        send(scene(platform), music, title, desc, thumb);
    }

    /** Shares a video page; platform as in {@link #shareMusic}. */
    public void shareVideo(String platform, String videoUrl, String title, String desc, String thumb) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        send(scene(platform), video, title, desc, thumb);
    }

    /**
     * Opens a mini program.
     *
     * @param userName the mini program's original id
     * @param type     0 release, 1 test, 2 preview
     * @param callback gets "1" when WeChat took the request, else "0"
     */
    public void openXCX(String userName, String path, int type, String callback) {
        boolean sent = false;
        if (checkInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            req.miniprogramType = type;
            // True means WeChat took the request, not that the mini program opened.
            sent = api.sendReq(req);
        }
        // The callback is posted only when the component was built with MainActivity, so other
        // contexts get no answer.
        if (context instanceof MainActivity) {
            String js = JavaScriptUtils.geneciCallbackFunction(callback, sent ? "1" : "0");
            JavaScriptUtils.postJsInWebView(context, ((MainActivity) context).getWebFragment().getBrowser(), js);
        }
    }

    /**
     * Starts WeChat pay for an order JSON with appid, partnerid, prepayid, package, noncestr,
     * timestamp and sign. When it cannot start, PAY_ACTION answers "-1".
     */
    public void pay(String orderJson) {
        boolean sent = false;
        if (checkInstalled()) {
            try {
                JSONObject order = new JSONObject(orderJson);
                PayReq req = new PayReq();
                // appid is optional and falls back to this component's. The other fields are
                // required; a missing one throws JSONException and ends as "-1".
                req.appId = order.optString("appid", appId);
                req.partnerId = order.getString("partnerid");
                req.prepayId = order.getString("prepayid");
                req.packageValue = order.getString("package");
                req.nonceStr = order.getString("noncestr");
                req.timeStamp = order.getString("timestamp");
                req.sign = order.getString("sign");
                // When sent, the answer comes through WXPayEntryActivity; only failures to start
                // are broadcast here.
                sent = api.sendReq(req);
            } catch (JSONException e) {
                AndroidUtils.showToast(context, "支付数据格式错误！");
            }
        }
        // WeChat missing, bad JSON or a refused sendReq all broadcast "-1".
        if (!sent) {
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            intent.putExtra("code", "-1");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private boolean checkInstalled() {
        if (!api.isWXAppInstalled()) {
            AndroidUtils.showToast(context, "您还没有安装微信");
            return false;
        }
        return true;
    }

    private static int scene(String platform) {
        // Case-insensitive; any other value, null included, goes to a chat.
        return "WEIXIN_TIMELINE".equalsIgnoreCase(platform)
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    }

    private void share(final int scene, final String title, final String content, final String imagePath,
                       final String url, final int type) {
        // Types 1 and 2 send the image itself; any other type sends the page at url.
        if (type == 1 || type == 2) {
            if (!checkInstalled()) {
                return;
            }
            // Images may have to be downloaded, so they are read off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap image = loadBitmap(imagePath, IMAGE_SIZE);
                    if (image == null) {
                        AndroidUtils.showToast(context, "图片地址有误，请重新尝试！");
                        return;
                    }
                    WXMediaMessage message = new WXMediaMessage(new WXImageObject(image));
                    message.title = title;
                    message.description = content;
                    // The thumbnail is a 150-pixel copy of the same image.
                    message.setThumbImage(scale(image, THUMB_SIZE));
                    sendMessage(scene, message);
                }
            }).start();
        } else {
            // For a page share, imagePath is used only as the thumbnail source.
            send(scene, new WXWebpageObject(url), title, content, imagePath);
        }
    }

    /** Sends a media object with title, description and a thumbnail read from thumb (or the app icon). */
    private void send(final int scene, final WXMediaMessage.IMediaObject object, final String title,
                      final String desc, final String thumb) {
        if (!checkInstalled()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMediaMessage message = new WXMediaMessage(object);
                message.title = title;
                message.description = desc;
                Bitmap bitmap = loadBitmap(thumb, THUMB_SIZE);
                if (bitmap == null) {
                    // Falls back to the launcher icon. The second null check covers an icon that
                    // does not decode; the message is then sent without a thumbnail.
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                }
                if (bitmap != null) {
                    message.setThumbImage(scale(bitmap, THUMB_SIZE));
                }
                sendMessage(scene, message);
            }
        }).start();
    }

    private void sendMessage(int scene, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Time-based so each request has its own transaction.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    /** Reads an image from a local path or a URL, at most about maxSide pixels on its longest side; null on failure. */
    private static Bitmap loadBitmap(String path, int maxSide) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            Bitmap bitmap;
            // Existing files are decoded with sampling; any other string is treated as a URL and
            // decoded at full size, then scaled.
            if (new File(path).isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = sampleSize(options, maxSide);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            } else {
                InputStream in = new URL(path).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            return bitmap == null ? null : scale(bitmap, maxSide);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSide) {
        int sample = 1;
        // Largest power of two that keeps the longest side at least maxSide. For example, 4000
        // with 1280 gives 2 (2000), since 4 would give 1000; scale then brings it to 1280.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scale(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) <= maxSide) {
            return bitmap;
        }
        // For example, 2000x1500 with maxSide 1280 gives ratio 0.64 and 1280x960.
        float ratio = (float) maxSide / Math.max(width, height);
        // Math.max keeps a very thin image at least 1 pixel wide and high.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }
}
