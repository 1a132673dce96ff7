package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.share.LoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sina Weibo: sharing is a send intent to the Weibo app; sign-in goes to the sign-in stand-in
 * (through {@link LoginHelper}). Share outcomes go out as the local "weibo_share_callback" with
 * Weibo's codes (0 ok, 1 cancelled, 2 failed), which WebFragment hands to the page.
 */
public class WeiboComponent {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String ACTION_SHARE_CALLBACK = "weibo_share_callback";
    private static final String ACTION_LOGIN_CALLBACK = "weibo_login_callback";
    /** Request code of the share intent; its result comes back through {@link #setLoginResult}. */
    private static final int REQUEST_SHARE = 10105;

    private static final int CODE_OK = 0;
    private static final int CODE_CANCEL = 1;
    private static final int CODE_FAIL = 2;

    /** Extra with which the Weibo app answers a share through a new intent. */
    private static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";

    /**
     * Set by the last share or response so the static result paths can broadcast. Until then,
     * results are dropped.
     */
    private static Context appContext;

    private WeiboComponent() {
    }

    /**
     * Hands title, content, link and image (when it is a local file) to the Weibo app.
     *
     * @param appKey       unused by the send intent, the Weibo app identifies the caller itself
     * @param iconRes      unused: the send intent carries no thumbnail
     * @param callbackType 0 link, 1 image, 2 screenshot; the image goes along whenever it is a file
     */
    public static void shareSina(Activity activity, String appKey, String title, String content, String imageUrl,
                                 String targetUrl, int iconRes, int callbackType) {
        // Set before sharing so the failure path below can already broadcast.
        appContext = activity.getApplicationContext();
        // False when Weibo is not installed or takes no send; the page then gets 2.
        if (!TencentComponent.share(activity, WEIBO_PACKAGE, REQUEST_SHARE, targetUrl, imageUrl, title, content,
                "您还没有安装微博")) {
            sendShareResult(CODE_FAIL);
        }
    }

    /** A share answer the Weibo app sends back through a new intent. */
    public static void handleWeiboResponse(Activity activity, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_RESP_ERRCODE)) {
            appContext = activity.getApplicationContext();
            sendShareResult(intent.getIntExtra(EXTRA_RESP_ERRCODE, CODE_FAIL));
        }
    }

    /**
     * Gets every activity result of MainActivity; only the return from the share intent is Weibo's.
     * Sign-in answers at once through the stand-in, so no sign-in result comes back here.
     */
    public static void setLoginResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other components. RESULT_OK maps to 0; anything else, a
        // back press included, maps to 1.
        if (requestCode == REQUEST_SHARE) {
            sendShareResult(resultCode == Activity.RESULT_OK ? CODE_OK : CODE_CANCEL);
        }
    }

    /** Sends a signed-in Weibo user as "weibo_login_callback"; WebFragment passes it to {@link #handleLoginResult}. */
    public static void sendLoginResult(Context context, String uid, String token, String refreshToken) {
        Intent intent = new Intent(ACTION_LOGIN_CALLBACK);
        intent.putExtra("uid", uid);
        intent.putExtra("token", token);
        intent.putExtra("refreshToken", refreshToken);
        // Local broadcasts reach only receivers inside this app.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Reports a Weibo sign-in to MainActivity with the redirect and callback of the pending login. */
    public static void handleLoginResult(MainActivity activity, String uid, String token, String refreshToken) {
        Map<String, Object> info = new HashMap<>();
        // Null tokens become empty strings so the map never holds null.
        info.put("token", token == null ? "" : token);
        info.put("refreshToken", refreshToken == null ? "" : refreshToken);
        LoginHelper helper = LoginHelper.getInstance(activity);
        // Forward URL and callback come from the login LoginHelper has pending.
        activity.loginSuccess(0, helper.getForwardUrl(), helper.getCallbackMethod(), SHARE_MEDIA.SINA, uid, info);
    }

    private static void sendShareResult(int code) {
        // No context means no share or response has been seen in this process, so the result is
        // dropped.
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SHARE_CALLBACK);
        intent.putExtra("code", code);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
