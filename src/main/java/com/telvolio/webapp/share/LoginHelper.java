package com.telvolio.webapp.share;

import android.content.Context;

import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.stub.QqSignIn;
import com.telvolio.webapp.stub.WeiboSignIn;
import com.telvolio.webapp.utils.AndroidUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party sign-in. WEIXIN asks WeChat through its SDK (SendAuth); QQ and Sina go to the
 * sign-in stand-ins. The outcome goes to the {@link LoginListener} that the latest context is
 * (MainActivity), with the redirect url and callback set for the pending login.
 */
public class LoginHelper {
    private static LoginHelper instance;

    private Context context;
    private String qqAppId;
    private String sinaAppKey;
    private IWXAPI wxApi;
    private String forwardUrl;
    private String callbackMethod;

    private LoginHelper() {
    }

    /** Always the same helper; the context is replaced by the latest one. */
    public static synchronized LoginHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LoginHelper();
        }
        // Replaced on every call, so the results of a pending login go to whichever context asked
        // last.
        instance.context = context;
        return instance;
    }

    public LoginHelper initQq(String appId, String appSecret) {
        qqAppId = appId;
        return this;
    }

    /** Returns null, after a toast, when WeChat is not installed. */
    public LoginHelper initWechat(String appId, String appSecret) {
        // The application context is used, so the API object holds no activity.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        wxApi.registerApp(appId);
        if (!wxApi.isWXAppInstalled()) {
            AndroidUtils.showToast(context, "您还没有安装微信");
            // Callers must check for null before chaining. wxApi stays set, so a later WEIXIN
            // login still tries to send.
            return null;
        }
        return this;
    }

    public LoginHelper initSina(String appKey) {
        sinaAppKey = appKey;
        return this;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public void setCallbackMethod(String callbackMethod) {
        this.callbackMethod = callbackMethod;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }

    /** Starts the sign-in of "QQ", "WEIXIN" or (any other name) Sina. */
    public void login(String platform) {
        // Names are matched ignoring case. Null or any other name goes to Sina.
        if ("QQ".equalsIgnoreCase(platform)) {
            QqSignIn.login(context, qqAppId, new QqSignIn.Listener() {
                @Override
                public void onSignedIn(String openId, Map<String, Object> info) {
                    LoginListener listener = listener();
                    if (listener != null) {
                        listener.loginSuccess(0, forwardUrl, callbackMethod, SHARE_MEDIA.QQ, openId, info);
                    }
                }

                @Override
                public void onError(String msg) {
                    error(msg);
                }
            });
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            // WeChat answers with a SendAuth.Resp through <package>.wxapi.WXEntryActivity.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The time stamp makes each request's state distinct.
            req.state = "login" + System.currentTimeMillis();
            // wxApi is null when initWechat never ran, and sendReq returns false when the request
            // could not be passed to WeChat. Both cases are reported as an error.
            if (wxApi == null || !wxApi.sendReq(req)) {
                error("微信登录失败");
            }
        } else {
            WeiboSignIn.authorize(context, sinaAppKey, new WeiboSignIn.Listener() {
                @Override
                public void onSignedIn(String uid, String token, String refreshToken) {
                    // WebFragment hands the broadcast to WeiboComponent.handleLoginResult.
                    WeiboComponent.sendLoginResult(context, uid, token, refreshToken);
                }

                @Override
                public void onError(String msg) {
                    error(msg);
                }
            });
        }
    }

    /**
     * WeChat's answer to a WEIXIN login, handed on by WXEntryActivity. The user's data holds the
     * answer's "code", which the page's server exchanges with WeChat.
     */
    public static void onWechatResp(SendAuth.Resp resp) {
        // No helper means no login was started here, so the answer is dropped.
        if (instance == null) {
            return;
        }
        // Any code other than ERR_OK, such as a cancel, gives the same error.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            instance.error("微信登录失败");
            return;
        }
        LoginListener listener = instance.listener();
        if (listener != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("code", resp.code);
            listener.loginSuccess(0, instance.forwardUrl, instance.callbackMethod, SHARE_MEDIA.WEIXIN,
                    resp.openId == null ? "" : resp.openId, info);
        }
    }

    private LoginListener listener() {
        // Only a context that implements LoginListener gets results. Otherwise successes are
        // dropped and errors are shown as toasts.
        return context instanceof LoginListener ? (LoginListener) context : null;
    }

    private void error(String msg) {
        LoginListener listener = listener();
        if (listener != null) {
            listener.loginError(msg);
        } else {
            AndroidUtils.showToast(context, msg);
        }
    }
}
