/*
 * Static bridge between web page requests and the app's native features: sharing, third-party
 * login, payment, clearing the browser cache, scanning QR codes and setting push tags. Each entry
 * point first checks its feature flag in AppConfig, and some also check the network, showing a
 * toast and doing nothing more when a check fails. Keys for QQ, WeChat and Sina are read from
 * string resources on every call, so an empty resource switches that platform off. The name of the
 * page's JavaScript callback is handed on through static fields, either here, in MainActivity or
 * in AppPaths, and each new request overwrites the one before.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.pay.alipay.ALPay;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.share.LoginHelper;
import com.telvolio.webapp.share.ShareManager;

import java.util.HashSet;
import java.util.Set;

public class WebUtils {

    /**
     * Callback name from the latest share request that passed the flag and network checks; a later
     * share overwrites it.
     */
    public static String callbackMethod;

    /**
     * Always returns true, even when sharing is off or there is no network, so callers cannot use
     * the result to tell whether the dialog appeared.
     */
    public static boolean share(Context context, ShareItem item, int type) {
        AppConfig appInfo = AppConfig.getInstance(context);
        boolean enabled = appInfo.shareEnabled;

        if (!enabled) {
            AndroidUtils.showToast(context, "你没有开通分享功能哦!");
        } else {
            if (AndroidUtils.getNetworkType(context) == NetworkUtils.NONE) {
                AndroidUtils.showToast(context, "请链接网络！");
            } else {
                // A platform is offered in the dialog only when its keys are present; a disabled
                // platform is passed as null, while the browser and copy entries are always
                // offered.
                boolean sinaSupport = false;
                boolean qqSupport = false;
                boolean wxSupport = false;

                SHARE_MEDIA wxPlatform = null;
                SHARE_MEDIA wxPlatformCircle = null;
                SHARE_MEDIA qqPlatform = null;
                SHARE_MEDIA qqPlatformZone = null;
                SHARE_MEDIA sinaPlatform = null;


                String qqAppId = context.getResources().getString(R.string.QQ_APP_ID);
                String qqAppSecret = context.getResources().getString(R.string.QQ_AppSecret);
                String wxAppId = context.getResources().getString(R.string.WX_APP_ID);
                String wxAppSecret = context.getResources().getString(R.string.WX_AppSecret);
                String sinaAppKey = context.getResources().getString(R.string.SINA_APP_KEY);

                ShareManager shareManager = ShareManager.getInstance(context);

                // Both the QQ id and the secret must be non-empty; if either resource is empty,
                // the QQ and QZONE entries stay null.
                if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppSecret)) {
                    shareManager.initSinaKeys(qqAppId, qqAppSecret).initQq(qqAppId, qqAppSecret);
                    qqPlatform = SHARE_MEDIA.QQ;
                    qqPlatformZone = SHARE_MEDIA.QZONE;
                    qqSupport = true;
                }

                if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppSecret)) {
                    shareManager.initWechat(wxAppId, wxAppSecret);
                    wxPlatform = SHARE_MEDIA.WEIXIN;
                    wxPlatformCircle = SHARE_MEDIA.WEIXIN_TIMELINE;
                    wxSupport = true;
                }

                if (!TextUtils.isEmpty(sinaAppKey)) {
                    shareManager.setSinaAppKey(sinaAppKey);
                    sinaPlatform = SHARE_MEDIA.SINA;
                    sinaSupport = true;
                }

                // Stored before the dialog is shown, so the name is already set when the user
                // picks a target.
                callbackMethod = item.callbackMethod;

                // The type argument is passed through unchanged to the share content.
                shareManager.setShareContent(item.title, item.content, item.targetUrl, item.imageurl, type);
                shareManager.showShareDialog(wxSupport ? wxPlatform : null, wxSupport ? wxPlatformCircle : null, qqSupport ? qqPlatform : null, qqSupport ? qqPlatformZone : null, sinaSupport ? sinaPlatform : null, SHARE_MEDIA.BROWSER, SHARE_MEDIA.COPY);
            }
        }
        return true;
    }

    /**
     * Returns true when the login was started, when login is disabled, or when LoginHelper setup
     * yields null; it returns false only when the chosen platform's keys are missing.
     */
    public static boolean login(Context context, ViewGroup browser, LoginItem loginItem) {
        boolean res = false;
        AppConfig appInfo = AppConfig.getInstance(context);
        boolean enabled = appInfo.loginEnabled;
        if (!enabled) {
            AndroidUtils.showToast(context, "你没有开通联合登陆功能哦!");
            res = true;
        } else {
            String qqAppId=context.getResources().getString(R.string.QQ_APP_ID);
            String qqAppSecret=context.getResources().getString(R.string.QQ_AppSecret);
            String wxAppId=context.getResources().getString(R.string.WX_APP_ID);
            String wxAppSecret=context.getResources().getString(R.string.WX_AppSecret);
            String sinaAppKey=context.getResources().getString(R.string.SINA_APP_KEY);
            // The platform name is matched without regard to case; any value other than QQ or
            // WEIXIN falls through to the Sina branch, which needs only the app key.
            if (loginItem.platform.equalsIgnoreCase("QQ")) {
                if (qqAppId.isEmpty() || qqAppSecret.isEmpty()) {
                    AndroidUtils.showToast(context, "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                    return res;
                }

                LoginHelper loginHelper = LoginHelper.getInstance(context).initQq(qqAppId, qqAppSecret);
                // A null helper ends the call with true and starts no login.
                if (loginHelper == null) return true;
                loginHelper.setForwardUrl(loginItem.forwardurl);
                loginHelper.setCallbackMethod(loginItem.callbackMethod);
            } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {
                if (wxAppId.isEmpty() || wxAppSecret.isEmpty()) {
                    AndroidUtils.showToast(context, "请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                    return res;
                }

                LoginHelper loginHelper = LoginHelper.getInstance(context).initWechat(wxAppId, wxAppSecret);
                if (loginHelper == null) return true;
                loginHelper.setForwardUrl(loginItem.forwardurl);
                loginHelper.setCallbackMethod(loginItem.callbackMethod);
            } else {
                if (sinaAppKey.isEmpty()) {
                    AndroidUtils.showToast(context, "请检查SINA_APP_KEY是否配置正确");
                    return res;
                }

                LoginHelper loginHelper = LoginHelper.getInstance(context).initSina(sinaAppKey);
                if (loginHelper == null) return true;
                loginHelper.setForwardUrl(loginItem.forwardurl);
                loginHelper.setCallbackMethod(loginItem.callbackMethod);
            }
            // Fetches the singleton again, relying on getInstance returning the same helper that
            // was set up above with the forward URL and callback.
            LoginHelper.getInstance(context).login(loginItem.getPlatform());
            res = true;
        }
        return res;
    }


    /**
     * Only WEIXIN and ALIPAY pay types do anything; any other type, or empty order data, returns
     * with no message.
     */
    public static void pay2(Context context, ViewGroup browser, final PayModel payModel) {
        AppConfig appInfo = AppConfig.getInstance(context);
        boolean enabled = appInfo.payEnabled;

        if (!enabled) {
            AndroidUtils.showToast(context, "你没有开通支付功能哦!");
        } else {
            if (AndroidUtils.getNetworkType(context) == NetworkUtils.NONE) {
                AndroidUtils.showToast(context, "请链接网络！");
            } else if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {
                if (!TextUtils.isEmpty(payModel.getOrderData())) {
                    String wxAppId = context.getResources().getString(R.string.WX_APP_ID);
                    if (TextUtils.isEmpty(wxAppId)) {
                        AndroidUtils.showToast(context, "你没有填写微信APP_ID!");
                        return;
                    } else {

                        // The app must ship the WeChat pay callback activity
                        try {
                            // Looks the class up by reflection under the app's package name; if it
                            // is not found, the payment is stopped before the SDK is called.
                            Class.forName(context.getPackageName() + ".wxapi.WXPayEntryActivity");
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "微信文件缺失!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            // Set before the SDK call so the callback name is in place when the
                            // payment result returns; an exception from WechatComponent is only
                            // printed, with no toast.
                            MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                            new WechatComponent(context, wxAppId, context.getString(R.string.WX_AppSecret)).pay(payModel.getOrderData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {
                if (!TextUtils.isEmpty(payModel.getOrderData())) {
                    // For Alipay, neither the app id nor the callback activity is checked; only
                    // the order data has to be non-empty.
                    MainActivity.jsCallbackMethod = payModel.getCallbackMethod();
                    new ALPay().pay2(context, payModel.getOrderData());
                }
            }
        }
    }

    /**
     * One shared progress dialog for cache clearing; it is created again only when no dialog is
     * currently showing.
     */
    private static LoadingDialog loadingDialog;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that loads this class,
     * so dismissal runs on that thread.
     */
    private static Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses whatever dialog the static field holds when the delayed message arrives.
            loadingDialog.dismiss();
        }
    };

    /**
     * Only X5Browser or LocalBrowser views are handled; any other ViewGroup, or a disabled flag,
     * leaves the cache untouched.
     */
    public static void clearWebCache(final Context context, ViewGroup browser) {

        AppConfig appInfo = AppConfig.getInstance(context);
        boolean enabled = appInfo.clearCacheEnabled;
        if (!enabled) {
            AndroidUtils.showToast(context, "您没有开通此功能哦");
            return;
        }

        X5Browser x5Web = null;
        if (browser instanceof X5Browser) {
            x5Web = (X5Browser) browser;
        }

        LocalBrowser localWeb = null;
        if (browser instanceof LocalBrowser) {
            localWeb = (LocalBrowser) browser;
        }

        if (x5Web != null || localWeb != null) {

            final X5Browser finalX5Web = x5Web;
            final LocalBrowser finalLocalWeb = localWeb;

            if (x5Web != null) {
                // Posting to the view runs the dialog and the cache work on the view's UI thread,
                // after work already queued there.
                x5Web.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(context);
                            loadingDialog.show();
                        }
                        finalX5Web.clearCache(true);
                        X5Browser.clearCacheFolder(context);
                        // Keeps the dialog up for one second after the clearing calls return, then
                        // dismisses it; a fast clear still shows the dialog for that long.
                        dismissHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
            }


            if (localWeb != null) {
                localWeb.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(context);
                            loadingDialog.show();
                        }
                        finalLocalWeb.clearCache(true);
                        LocalBrowser.clearCacheFolder(context);
                        dismissHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                });
            }
        }
    }

    /**
     * Returns true only when camera permission is already granted and the scanner opens; otherwise
     * it returns false after asking for permission or offering the settings page.
     */
    public static boolean openQRCodeScanner(final Context context, String callbackMethod) {
        boolean support = false;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // A non-empty value means permission was asked for before; this tells a first request
            // apart from a permanent denial, since Android returns no rationale in both cases.
            String asked = (String) PreferenceUtils.get(context, "permission_camera_key", "");
            if (!TextUtils.isEmpty(asked) && !ActivityCompat
                    .shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA)) {
                // Asked before and no rationale offered means the system dialog will not show
                // again, so the user is sent to the app's details screen in Settings instead.
                new AlertDialog.Builder(context)
                        .setMessage("需要您开启相机权限!")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                ((MainActivity) context).startActivityForResult(intent, 1100);
                            }
                        }).create().show();
            } else {
                // Marks the first request so that a later call can recognise a permanent denial.
                if (TextUtils.isEmpty(asked))
                    PreferenceUtils.put(context, "permission_camera_key", "1");

                // Request code 110 identifies this camera request in the activity's permission
                // result.
                ActivityCompat.requestPermissions((MainActivity) context, new String[]{android.Manifest.permission.CAMERA}, 110);
            }
        } else {
            QRCodeComponent.open((Activity) context, callbackMethod);
            support = true;
        }

        return support;
    }

    public static void setPushTag(Context context, ViewGroup webView, TagPushModel model) {
        // Copying the list into a set drops duplicate tags, so ["a","a","b"] becomes {"a","b"}.
        Set<String> tagSet = new HashSet<String>();
        for (String tag : model.getTag()) {
            tagSet.add(tag);
        }

        AppConfig appInfo = AppConfig.getInstance(context);
        boolean isOpenMessage = appInfo.pushMessageEnabled;
        boolean isOpenTagPush = appInfo.tagPushEnabled;



        // Tags are set only when both push messages and tag push are enabled; otherwise nothing
        // happens and no toast is shown.
        if (isOpenMessage && isOpenTagPush) {
            if ("1".equals(appInfo.pushTag)) {
                PushComponent.jpushSetTag(context, tagSet, model.getCallbackMethod());
            } else if ("2".equals(appInfo.pushTag)) {
                // This branch sends only the first tag, so the model must carry at least one tag,
                // and the callback goes to AppPaths instead of being passed to the component.
                PushComponent.miSubscribeTag(context, model.getTag().get(0));
                AppPaths.callbackMethod = model.getCallbackMethod();
            } else if ("3".equals(appInfo.pushTag)) {
            }
        }
    }

}
