/*
 * Exposes native device and app features to page JavaScript. Each public method except the
 * constructor is annotated @JavascriptInterface, checks feature switches on the AppConfig
 * singleton, and then does one of three things: acts directly, delegates to the
 * WebViewJavaScripteCallback or the hosting activity, or posts an EventBusMessage for another
 * subscriber. Most results return asynchronously, either through JavaScriptUtils.postJsInWebView
 * or by casting webview to LocalBrowser or X5Browser and calling postJs with a "javascript:"
 * string, chosen by AndroidUtils.isLocalBrowser. Callback names and data that must outlive a
 * permission prompt, scan or download are parked in static AppPaths fields or in AppConfig.
 * Because of that, a later call of the same kind overwrites an earlier one. Different methods cast
 * the hosting activity to ChangeBottomMenuListener, MainActivity, PermissionListener and
 * NetChangeListeners, so it must implement each type that the called methods reach.
 */
package com.telvolio.webapp.browser;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jsyh.fingerpirnt.FingerprintChecker;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.share.ActivityCollector;
import com.telvolio.webapp.share.ShareManager;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.FileUtils;
import com.telvolio.webapp.utils.HandlerUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.NetBroadcastReceiver;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.PermissionHandler;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.WebUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance serves one web view and its activity; it keeps no per-call state of its own apart
 * from the network receiver.
 */
public class Bridge {
    /**
     * Used both as a plain Context for toasts, services and resources and as an Activity for
     * window flags and startActivityForResult.
     */
    public Activity context;
    /**
     * The concrete type is either LocalBrowser or X5Browser. Each cast below depends on
     * AndroidUtils.isLocalBrowser agreeing with the real type, otherwise it throws
     * ClassCastException.
     */
    public ViewGroup webview;
    /**
     * Receives the UI changes the page asks for (navigation bar, tab bar, orientation,
     * fingerprint, step count). Some methods test it for null before calling.
     */
    private WebViewJavaScripteCallback jsCallback;
    private ChangeBottomMenuListener bottomMenuListener;
    /**
     * At most one receiver is registered at a time: openNetListen replaces it and closeNetListen
     * unregisters it and sets this back to null.
     */
    private NetBroadcastReceiver receiver;
    /**
     * One shared parser turns the page's JSON into ShareItem, LoginItem and BottomMenuItemModel,
     * and serialises PhoneInfoModel back.
     */
    private Gson gson = new Gson();

    public Bridge(Activity context, ViewGroup  webview, WebViewJavaScripteCallback jsCallback) {
        this.context = context;
        this.webview = webview;
        this.jsCallback = jsCallback;
        // The cast runs at construction, so an activity that does not implement
        // ChangeBottomMenuListener fails here with ClassCastException rather than later in
        // setBottomMenu.
        this.bottomMenuListener = (ChangeBottomMenuListener) context;

    }

    /**
     * 获取网站页面描述内容
     * @param description 网站描述
     */
    @JavascriptInterface
    public void getDescription(String description){

       // Only stores the text; other readers of AppConfig consume it later.
       AppConfig.getInstance(context).setDescription(description);

    }

    /**
     * js获取网页页面字符编码
     * @param charset
     */
    @JavascriptInterface
    public void getCharset(String charset){
        // A null or empty value falls back to "utf-8".
        if(TextUtils.isEmpty(charset)){
            charset = "utf-8";
        }else{
            // The page may pass a whole content-type string. For "text/html; charset=GBK", the
            // index of "charset=" plus its 8 characters leaves "GBK". A bare value such as "gbk"
            // is kept as given.
            if(charset.contains("charset=")){
                int indexOfCharset = charset.indexOf("charset=");
                charset = charset.substring(indexOfCharset+"charset=".length());
            }
        }
        // The stored value may still carry whatever followed "charset=" in the input, since
        // nothing is trimmed.
        AppConfig.getInstance(context).setEncoding(charset);
    }

    /**
     * web注入完成之后的jsbridge方法
     */
    @JavascriptInterface
    public void injectOk(){

        // Asks JavaScriptUtils to build a call to the page's appFinishiLoad() hook with an empty
        // argument and post it into the web view.
        JavaScriptUtils.postJsInWebView(context,webview,JavaScriptUtils.geneciCallbackFunction("appFinishiLoad()",""));
    }

   /**
     * js 直接调分享
     * {"title": "分享标题","content": "分享内容","platform": "QQ","imageurl": "https://****.png","targetUrl":"https://***"}
     * @param shareJsonParams
     */
    @JavascriptInterface
    public void share(final String shareJsonParams){


        // Sharing is refused only when both shareEnabled and sharePlatformEnabled are off; either
        // switch alone lets the call through.
        if(!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).sharePlatformEnabled){
            Toast.makeText(context,R.string.share_tip,Toast.LENGTH_SHORT).show();
            return ;
        }

        try {
            // Malformed JSON throws inside the try and reaches the format-error toast. An empty
            // string makes Gson return null, and the field access that follows then throws into
            // the same catch.
            final ShareItem shareItem = gson.fromJson(shareJsonParams, ShareItem.class);
            // Content is checked before title, so a payload missing both reports only the content
            // error.
            if(TextUtils.isEmpty(shareItem.content)){
                AndroidUtils.showToast(context,"分享内容不能为空！");
                return ;
            }

            if(TextUtils.isEmpty(shareItem.title)){
                AndroidUtils.showToast(context,"分享标题不能为空！");
                return ;
            }
            // Validation runs on the calling bridge thread; only the share itself is posted to the
            // handler from HandlerUtils.getMainHandler().
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // With a platform given, only an exact SHARE_MEDIA name matches, ignoring
                    // case: "qq" and "QQ" both match QQ. A name matching no constant ends the loop
                    // with no share and no message.
                    if(!TextUtils.isEmpty(shareItem.platform)){
                        for(SHARE_MEDIA share_media: SHARE_MEDIA.values()){
                            if(share_media.toString().equalsIgnoreCase(shareItem.platform)){

                                // Type 0 marks this as a regular content share; imageurl and
                                // targetUrl are passed even when null, and callbackMethod comes
                                // from the JSON.
                                ShareManager.getInstance(context).shareWithConfig(share_media,shareItem.title,shareItem.content,shareItem.imageurl,shareItem.targetUrl,0,shareItem.callbackMethod);
                                break;
                            }
                        }
                    }else{
                        // An empty platform hands the whole item to WebUtils.share with type 0
                        // instead of targeting one platform.
                        WebUtils.share(context,shareItem,0);
                    }
                }
            });

        }catch (Exception e){
            AndroidUtils.showToast(context,"分享数据格式错误！");
        }
    }

    /**
     * 分享图片
     * @param shareJsonParams
     */
    @JavascriptInterface
    public void shareImage(String shareJsonParams){
        // Uses the same either-switch gate as share().
        if(!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).sharePlatformEnabled){
            AndroidUtils.showToast(context,context.getResources().getString(R.string.share_tip));
            return ;
        }

        try {
            ShareItem shareItem = gson.fromJson(shareJsonParams,ShareItem.class);
            // Only imageurl is required here; title and content may be absent.
            if(TextUtils.isEmpty(shareItem.imageurl)){
                AndroidUtils.showToast(context,"分享图片不能为空！");
                return ;
            }
            // No sharing happens in this method: the parsed item travels on a "shareImage" event
            // and the EventBus subscriber performs it.
            EventBusMessage ebm = new EventBusMessage();
            ebm.flag1 = "shareImage";
            ebm.setObject(shareItem);
            EventBus.getDefault().post(ebm);
        }catch (Exception e){
            AndroidUtils.showToast(context,"分享数据格式错误！");
        }
    }

    /**
     * js截图之后分享回调数据
     * @param base64Data
     */
    @JavascriptInterface
    public void shareCutImage(String base64Data){
        // The base64 payload is forwarded without any check, so null or empty data still produces
        // an event.
        if(!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).sharePlatformEnabled){
            AndroidUtils.showToast(context,context.getResources().getString(R.string.share_tip));
            return ;
        }
        EventBusMessage ebm = new EventBusMessage();
        Map<String,String> mapData = new HashMap<>();
        ebm.flag1 = "shareCutImage";
        // The subscriber finds the image data under the key "data" and the event kind in flag1
        // "shareCutImage".
        mapData.put("data",base64Data);
        ebm.setMapData(mapData);
        EventBus.getDefault().post(ebm);
    }

    /**
     * 分享多张图片
     * @param imagesUrl
     * @param description
     */
    @JavascriptInterface
    public void shareMultiImage(final String[] imagesUrl, final String description){
        // Unlike the other share entry points, this one requires shareEnabled and ignores
        // sharePlatformEnabled.
        if(!AppConfig.getInstance(context).shareEnabled){
            AndroidUtils.showToast(context,"请先开启分享功能!");
            return ;
        }

        // A null or empty URL array returns silently, with no toast.
        if(imagesUrl == null || imagesUrl.length < 1){
            return ;
        }

        // Downloads every URL into AppPaths.downloadDir. The path list arrives in onDownPath,
        // which may run off the UI thread, hence the post below.
        FileUtils.downloadFiles(imagesUrl, AppPaths.downloadDir, new FileUtils.DownloadCallback() {
            @Override
            public void getDownPath(String path) {
                // Per-file progress is only logged; the share waits for the complete list.
                LogUtils.log(path);
            }

            @Override
            public void onDownPath(final List<String> filesPath) {
                // View.post runs the toast or share on the view's UI thread.
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list means nothing was downloaded, so the user gets a failure
                        // toast and no share starts.
                        if(filesPath.isEmpty()){
                            AndroidUtils.showToast(context,"图片下载失败");
                        }else if(filesPath.size() < 1){
                            AndroidUtils.showToast(context,"可支持分享图片必须大于1");
                        }else{
                            // All downloaded paths plus the description go to
                            // ShareManager.shareImagesToWeixinTimeline in one call.
                            ShareManager.shareImagesToWeixinTimeline(context,description,filesPath);
                        }
                    }
                });


            }
        });
    }

    /**
     * 分享指定平台图片
     * @param platform 平台
     * @param shareUrl 图片地址
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void shareImageByPlatform(final String platform, final String shareUrl, final String callback){
        // Same either-switch gate as share().
        if(!AppConfig.getInstance(context).shareEnabled && !AppConfig.getInstance(context).sharePlatformEnabled){
            Toast.makeText(context, R.string.share_tip,Toast.LENGTH_SHORT).show();
            return;
        }

        // Platform, URL and callback are all required; a missing one returns with no toast and no
        // callback.
        if(TextUtils.isEmpty(platform)){
                return;
            }
            if(TextUtils.isEmpty(shareUrl)){
                return;
            }

            if(TextUtils.isEmpty(callback)){
                return;
            }



        // Every call writes to the fixed name shareImae.png in AppPaths.downloadDir. The
        // single-file result arrives through getDownPath.
        FileUtils.download(shareUrl, AppPaths.downloadDir, "shareImae.png",new FileUtils.DownloadCallback() {
            @Override
            public void getDownPath(final String localPath) {

                // The path is handled on the handler from HandlerUtils.getMainHandler(), because
                // ShareManager and toasts are driven from there.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty local path is treated as a failed download and ends in a toast.
                        if(!TextUtils.isEmpty(localPath)){

                            for (SHARE_MEDIA sharePlatform: SHARE_MEDIA.values()){

                                if(sharePlatform.toString().equalsIgnoreCase(platform)){
                                    // The title is a single space and the content is empty,
                                    // because only the image matters. Type 1, against 0 in
                                    // share(), marks an image share; the page's callback is
                                    // forwarded.
                                    ShareManager.getInstance(context).shareWithConfig(sharePlatform," ","",localPath,null,1,callback);
                                    break;
                                }
                            }
                        }else{
                            AndroidUtils.showToast(context,"图片地址有误，请重新尝试！");
                        }
                    }
                });
            }

            @Override
            public void onDownPath(List<String> filesPath) {

            }
        });
    }

    /**
     * 分享音乐
     * @param platform 平台
     * @param musicWebUrl 音乐WEB播放链接地址
     * @param musicDataUrl 音乐数据链接
     * @param title 标题
     * @param content 分享内容
     * @param imageUrl 分享图片地址
     */
    @JavascriptInterface
    public void shareMusic(String platform,String musicWebUrl, String musicDataUrl,String title,String content,String imageUrl,String callbackMethod){
        // An empty platform makes the whole call a no-op, including the feature check.
        if(!TextUtils.isEmpty(platform)){
            if(!AppConfig.getInstance(context).shareEnabled){
                Toast.makeText(context, R.string.share_tip,Toast.LENGTH_SHORT).show();
                return ;
            }

            // The callback is stored in both AppPaths.callbackMethod and WebUtils.callbackMethod
            // before dispatch. It replaces any earlier value, including one set by shareVideo or
            // getToken.
            AppPaths.callbackMethod = callbackMethod;
            WebUtils.callbackMethod = callbackMethod;

            //微信分享
            if(platform.contains("WEIXIN")){
                // The check is a substring test, so any platform name containing WEIXIN takes this
                // path. The app id and secret come from string resources on every call.
                String appId = context.getResources().getString(R.string.WX_APP_ID);
                String appSecret = context.getResources().getString(R.string.WX_AppSecret);
                WechatComponent wechatComponent = WechatComponent.factory(context,appId,appSecret);
                // Builds a fresh WechatComponent through its factory for each call and passes all
                // arguments unchanged.
                wechatComponent.shareMusic(platform,musicWebUrl,musicDataUrl,title,content,imageUrl);
            }
            switch (platform){

                case "QQ":
                    break;

                case "QZONE":
                    break;

                case "SINA":
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 分享视频
     * @param platform 指定平台
     * @param videoWebUrl 视频网页链接
     * @param title 标题
     * @param content 内容
     * @param imageUrl 图片地址
     */
    @JavascriptInterface
    public void shareVideo(String platform,String videoWebUrl, String title,String content,String imageUrl,String callbackMethod){
        // Same flow as shareMusic: empty platform does nothing, and shareEnabled alone gates it.
        if(!TextUtils.isEmpty(platform)){
            if(!AppConfig.getInstance(context).shareEnabled){
                Toast.makeText(context, R.string.share_tip,Toast.LENGTH_SHORT).show();
                return ;
            }

            // Overwrites the shared callback statics, just as shareMusic does.
            AppPaths.callbackMethod = callbackMethod;
            WebUtils.callbackMethod = callbackMethod;

            // A substring test again routes every WEIXIN-containing platform to
            // WechatComponent.shareVideo.
            if(platform.contains("WEIXIN")){
                String appId = context.getResources().getString(R.string.WX_APP_ID);
                String appSecret = context.getResources().getString(R.string.WX_AppSecret);
                WechatComponent wechatComponent = WechatComponent.factory(context,appId,appSecret);
                wechatComponent.shareVideo(platform,videoWebUrl,title,content,imageUrl);
            }

            switch (platform){

                case "QQ":

                    break;
                case "QZONE":

                    break;
                case "SINA":

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 支付接口
     * @param orderData 订单数据
     * @param payType WEIXIN, ALIPAY
     */
    @JavascriptInterface
    public void pay(String orderData, String payType, String callbackMthod){
        try{
            // Checks run in order: order data, pay type, recognised pay type, then callback. Only
            // the first failure is reported.
            if(TextUtils.isEmpty(orderData)){
                AndroidUtils.showToast(context,"订单数据不能为空!");
                return ;
            }

            if(TextUtils.isEmpty(payType)){
                AndroidUtils.showToast(context,"请输入支付类型!");
                return ;
            }

            // The match is exact and case-sensitive: "WEIXIN" and "ALIPAY" pass, while "weixin"
            // gets the unrecognised-type toast.
            if(!"WEIXIN".equals(payType) && !"ALIPAY".equals(payType)){
                AndroidUtils.showToast(context,"未识别的支付类型!");
                return ;
            }

            // The pay type, raw order string and callback name are wrapped unchanged; the order
            // data is not parsed here.
            PayModel payItem = new PayModel(payType,orderData,callbackMthod);


            if(TextUtils.isEmpty(payItem.getPaytype())){
                AndroidUtils.showToast(context,"支付类型不能为空！");
                return;
            }

            // A payment without a callback name is refused, because the result is reported only
            // through that function.
            if(TextUtils.isEmpty(payItem.getCallbackMethod())){
                AndroidUtils.showToast(context,"支付完成之后回调方法不能为空！");
                return ;
            }

            // WebUtils.pay2 gets the web view so it can send the result back to the page.
            WebUtils.pay2(context,webview,payItem);

        }catch (Exception e){
            // Any runtime failure during validation or dispatch ends in the format-error toast.
            e.printStackTrace();
            AndroidUtils.showToast(context,"支付数据格式错误！");
        }

    }


    /**
     * 登陆接口
     * @param json   { "platform": "QQ","callbackMethod": "js方法", "forwardurl": "转发地址","faillcallbackMethod":"失败js方法"}
     */
    @JavascriptInterface
    public void login(String json){
        try {
            // Same Gson handling as share(): malformed or empty JSON ends in the catch block's
            // toast.
            final LoginItem loginItem = gson.fromJson(json,LoginItem.class);
            if(TextUtils.isEmpty(loginItem.platform)){
                AndroidUtils.showToast(context,"登录平台不能为空！");
                return ;
            }
            // At least one of forwardurl or callbackMethod must be set; having both is allowed.
            if(TextUtils.isEmpty(loginItem.forwardurl) && TextUtils.isEmpty(loginItem.callbackMethod)){
                AndroidUtils.showToast(context,"登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                return ;
            }

            // Login is started from the handler in HandlerUtils.getMainHandler(), after validation
            // on the bridge thread.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    WebUtils.login(context,webview,loginItem);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            AndroidUtils.showToast(context,"登录数据格式错误！");
        }
    }


    /**
     * 打开扫一扫
     * @param title 标题
     * @param qrcoderCallback 回调方法
     */
    @JavascriptInterface
    public void qrcoder(String title,String qrcoderCallback){
        // Disabled scanning shows a toast and leaves the scan statics untouched.
        if(!AppConfig.getInstance(context).qrcodeEnabled){
            AndroidUtils.showToast(context,"您没有开通扫一扫功能哦!");
            return ;
        }

        // Mode 0 marks a scan whose result goes to qrcoderCallback. qrcoderWithCallback sets mode
        // 1 and passes a null callback.
        AppPaths.scanMode = 0;

        // The title is static and is replaced only by a non-empty value, so a call without a title
        // reuses the previous scan's title.
        if(!TextUtils.isEmpty(title)){
            AppPaths.scanTitle = title;
        }

        // The callback is kept in AppConfig.scanCallback as well as passed to the scanner, so a
        // handler that sees only AppConfig can still find it.
        AppConfig.getInstance(context).scanCallback = qrcoderCallback;

        WebUtils.openQRCodeScanner(context,qrcoderCallback);
    }


    /**
     * 打开扫一扫
     * @param title 标题
     */
    @JavascriptInterface
    public void qrcoderWithCallback(String title){

        // Unlike qrcoder, this entry point does not check qrcodeEnabled.
        AppPaths.scanMode = 1;

        if(!TextUtils.isEmpty(title)){
            AppPaths.scanTitle = title;
        }

        // No callback name is given, so the result has to be handled on the native side under mode
        // 1.
        WebUtils.openQRCodeScanner(context,null);
    }


    /**
     * 清除缓存
     */
    @JavascriptInterface
    public void cleanCache(){
        // Clearing is delegated to WebUtils with this bridge's web view.
        WebUtils.clearWebCache(context,webview);
    }

    @JavascriptInterface
    public String getBuild(){

        // Reads the inside_version_code string resource on every call.
        return context.getResources().getString(R.string.inside_version_code);
    }



    /**
     * 屏幕方向
     * @param orientation
     */
    @JavascriptInterface
    public void setScreenOrientation(String orientation){
        if(AppConfig.getInstance(context).jsScreenEnabled){
            // An empty orientation, or no callback object, is ignored without a message.
            if(!TextUtils.isEmpty(orientation) && jsCallback != null){
                jsCallback.onCreenOrientation(orientation);
            }
        }else{
            AndroidUtils.showToast(context,"您没有开通此功能哦");
        }

    }

    /**
     * 唤醒另外一个浏览器
     * @param url
     */
    @JavascriptInterface
    public void awakeOtherWebview(String url){
        // When enabled, the URL goes to jsCallback unchanged; it is not validated here.
        if(AppConfig.getInstance(context).browserEnabled){

            if(jsCallback != null){
                jsCallback.onAwakeOtherBrowser(url);
            }
        }else{
            AndroidUtils.showToast(context,"您没有开通此功能哦");
        }
    }


    /**
     * 动态修改导航栏相关属性
     * @param params
     */
    @JavascriptInterface
    public void controllNavigateLayout(String params,String callback){
        // Both navEnabled and jsNavigatorEnabled must be on; the raw params string is passed
        // through unparsed.
        if(!AppConfig.getInstance(context).navEnabled || !AppConfig.getInstance(context).jsNavigatorEnabled){
            AndroidUtils.showToast(context,"您没有开通此功能哦");
            return;
        }

        if(jsCallback != null){
            jsCallback.controlNavigatorLayout(params,callback);
        }

    }


    /**
     * 控制底部tab菜单
     * @param params
     */
    @JavascriptInterface
    public void controlBottomTabLayout(String params,String callback){
        // Needs bottomMenuEnabled and jsBottomTabEnabled; the leading true passed to jsCallback
        // marks the request as coming from the page.
        if(!AppConfig.getInstance(context).bottomMenuEnabled || !AppConfig.getInstance(context).jsBottomTabEnabled){
            AndroidUtils.showToast(context,"您没有开通此功能哦");
            return;
        }

        if(jsCallback != null){
            jsCallback.controlBottomTabLayout(true,params,callback);
        }

    }


    @JavascriptInterface
    public void controlLeftMenuLayout(String params){
        // Needs leftMenuEnabled and jsLeftMenuEnabled; the params string is forwarded as is.
        if(!AppConfig.getInstance(context).leftMenuEnabled || !AppConfig.getInstance(context).jsLeftMenuEnabled){
            AndroidUtils.showToast(context,"您没有开通此功能哦");
            return;
        }

        if(jsCallback != null){
            jsCallback.controlLeftMenuLayout(params);
        }

    }

    @JavascriptInterface
    public void copyUrlToClipboard(){
        // getUrl is read inside a posted runnable because WebView methods have to run on the
        // view's UI thread, and the bridge call arrives on a different one.
        if(AndroidUtils.isLocalBrowser(context)){
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.copyToClipboard(context,((LocalBrowser)webview).getUrl());
                }
            });
        }else{
            webview.post(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.copyToClipboard(context,((X5Browser)webview).getUrl());
                }
            });
        }
        // The success toast is shown at once, before either posted copy has run.
        AndroidUtils.showToast(context,"复制成功!");
    }

    @JavascriptInterface
    public void copyText(String text){
        // Copies the given text directly, with no feature check and no post.
        AndroidUtils.copyToClipboard(context,text);
    }


    @JavascriptInterface
    public void getDeviceIdentifier(String callback){
        // With imeiEnabled off, the page gets a toast and no callback.
        if(!AppConfig.getInstance(context).imeiEnabled){
            AndroidUtils.showToast(context,"您没有开通此功能哦");
            return ;
        }

        // The callback is stored before the permission branch, so whatever handles a later grant
        // can still reach the page.
        AppConfig.getInstance(context).setPhoneInfoCallback(callback);

        // Three outcomes are possible. Granted returns the id at once. Never asked requests the
        // permission. Asked before with the system prompt suppressed sends the user to app
        // settings.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){
            // The "permisson_phone_state" preference records that the permission has been
            // requested at least once; empty means never.
            String  checked = (String) PreferenceUtils.get(context,"permisson_phone_state","");
        // A stored flag plus shouldShowRequestPermissionRationale returning false means the system
        // will not show its prompt again, so a dialog offers the settings screen instead.
        if(!TextUtils.isEmpty(checked) && !ActivityCompat.shouldShowRequestPermissionRationale(context,"android.permission.READ_PHONE_STATE")){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("需要您开启电话权限!")
                    .setNegativeButton("取消",null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens this
                            // app's own settings page. The result comes back to MainActivity under
                            // request code 1400.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",context.getPackageName(),null);
                            intent.setData(uri);
                            ((MainActivity)context).startActivityForResult(intent,1400);
                        }
                    }).create().show();
        }else{
            // On the first request the flag is written as "1", so the next denial can take the
            // settings-dialog path.
            if(TextUtils.isEmpty(checked)){
                PreferenceUtils.put(context, "permisson_phone_state", "1");
            }
            // Requests READ_PHONE_STATE through MainActivity with request code 140; the activity's
            // permission result handler receives the answer.
            ActivityCompat.requestPermissions((MainActivity)context,
                    new String[]{"android.permission.READ_PHONE_STATE"}, 140);
        }

        }else{
            // With the permission already granted, the device id is returned immediately through
            // JavaScriptUtils.
            String identifierCallback = JavaScriptUtils.geneciCallbackFunction(callback, AndroidUtils.getDeviceId(context));;
            JavaScriptUtils.postJsInWebView(context,webview,identifierCallback);
        }

    }

    @JavascriptInterface
    public void registerPushTag(String tag,String callback){
        // Tag pushing needs both tagPushEnabled and pushMessageEnabled.
        if(AppConfig.getInstance(context).tagPushEnabled && AppConfig.getInstance(context).pushMessageEnabled){
            if(!TextUtils.isEmpty(tag)){

                // Splits on commas. "a,b" gives two tags and "a,,b" keeps an empty middle tag.
                // Trailing empties are dropped, so "a,b," gives two tags and "," gives none.
                String[] tags = tag.split(",");

                if(tags.length >= 0){

                    try{
                        // The array is copied into an ArrayList because TagPushModel takes a list.
                        ArrayList<String> tagList = new ArrayList<>();
                        for(String str: tags){

                            tagList.add(str);
                        }

                        final TagPushModel tagPushModel = new TagPushModel(tagList,callback);


                        // The "," example reaches this check with an empty list and gets the
                        // at-least-one-tag toast.
                        if(tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0){
                            AndroidUtils.showToast(context,"至少添加一个Tag");
                            return ;
                        }

                        // A tag request without a callback name is refused.
                        if(TextUtils.isEmpty(tagPushModel.getCallbackMethod())){
                            AndroidUtils.showToast(context,"请添加回调方法");
                            return ;
                        }


                        // WebUtils.setPushTag registers the tags and reports back through the web
                        // view.
                        WebUtils.setPushTag(context,webview,tagPushModel);

                    }catch (Exception e){
                        // Any runtime failure while building or sending the tags ends in the
                        // data-format toast.
                        AndroidUtils.showToast(context,"数据格式错误");
                    }


                }
            }
        }else{
            AndroidUtils.showToast(context,"您没有开通此功能！");
        }

    }

    @JavascriptInterface
    public void getLocation(int type,String callback){

        // With locationEnabled off, nothing happens at all: no toast and no callback.
        if(AppConfig.getInstance(context).locationEnabled){
            EventBusMessage ebm = null;

            // Zero or a positive type asks for a location, passing the type along. A negative type
            // sends a cancel event instead.
            if(type >= 0){
                ebm = EventBusMessage.Factory.factory("get_location",type);

            }else if(type < 0){
                ebm = EventBusMessage.Factory.factory("get_location_cancel");
            }

            if(ebm != null){
                // The callback name rides on the event object, so the subscriber knows which page
                // function receives the location.
                ebm.setObject(callback);
                EventBus.getDefault().post(ebm);
            }

        }
    }

    @JavascriptInterface
    public void readImageUrl(String url){
        // Each call adds one URL to the list held by AppConfig; this method never clears it.
        AppConfig.getInstance(context).getImageUrls().add(url);
    }

    @JavascriptInterface
    public void openImage(String callbackMethod){
        // The hit-test result has to be read on the UI thread, so the whole lookup is posted to
        // the handler from HandlerUtils.getMainHandler().
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = null;

                // 5 为图片类型
                if(AndroidUtils.isLocalBrowser(context)){
                    // For an image hit, WebView.HitTestResult.getExtra holds the image URL. Any
                    // other hit type leaves url null.
                    if(((LocalBrowser)webview).getHitTestResult().getType() == android.webkit.WebView.HitTestResult.IMAGE_TYPE)
                    {
                        url = ((LocalBrowser) webview).getHitTestResult().getExtra();
                    }
                }else{
                    // The X5Browser path does the same check against its own
                    // HitTestResult.IMAGE_TYPE constant.
                    if(((X5Browser)webview).getHitTestResult().getType() == com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE)
                    {
                        url = ((X5Browser) webview).getHitTestResult().getExtra();
                    }
                }
                // A touch that did not land on an image produces no callback.
                if(!TextUtils.isEmpty(url)){
                    jsCallback.onImageClick(url);
                }

            }
        });

    }

    @JavascriptInterface
    public void ctrlNavLeftBtnFun(String color,String imgUrl,String callbackMethod){
        // Requires navEnabled; the color, image URL and callback go to jsCallback unchecked.
        if(AppConfig.getInstance(context).navEnabled){
            jsCallback.controlNavLeftMenu(color,imgUrl,callbackMethod);
        }

    }

    @JavascriptInterface
    public void ctrlNavRightBtnFun(String color,String imgUrl,String callbackMethod){
        // Same gate and pass-through as the left button.
        if(AppConfig.getInstance(context).navEnabled){
            jsCallback.controlNavRightMenu(color,imgUrl,callbackMethod);
        }
    }

    @JavascriptInterface
    public void fingerprint(String callback){
        // The page's callback name is handed to jsCallback, which runs the fingerprint flow.
        if(AppConfig.getInstance(context).fingerEnabled){
            jsCallback.onFingerprint(callback);
        }else{
            AndroidUtils.showToast(context,"您没开启此功能");
        }
    }

    @JavascriptInterface
    public void checkFingerprint(String callback){

        if(AppConfig.getInstance(context).fingerEnabled){
            // A new FingerprintChecker is built for each call; it reports only whether fingerprint
            // hardware and setup are available.
            FingerprintChecker checker = new FingerprintChecker(context);
            // The page gets "1" when a fingerprint is available and "0" otherwise.
            String res = "0";
            if(checker.isFingerprintAvailable()){
                res = "1";
            }
            String check = JavaScriptUtils.geneciCallbackFunction(callback, res);
            JavaScriptUtils.postJsInWebView(context,webview,check);
        }else{
            AndroidUtils.showToast(context,"您没开启此功能");
        }
    }


    /**
     * 判断指定app是否安装，并返回给前端信息
     * @param callback
     * @param appPackage
     */
    @JavascriptInterface
    public void checkAppInstalled(String callback,String appPackage){
        // An empty package name returns without calling back.
        if(!TextUtils.isEmpty(appPackage)){
            String check = "";
            if(AndroidUtils.isAppInstalled(context,appPackage)){

                // The reply is a literal of the form {code:1,app:<package>}, or code 0 when the
                // package is not installed.
                check = "{code:1,app:" + appPackage+"}";
            }else{
                check = "{code:0,app:" + appPackage+"}";
            }

            check = JavaScriptUtils.geneciCallbackFunction(callback, check);
            JavaScriptUtils.postJsInWebView(context,webview,check);
        }
    }


    /**
     * 打开指定app
     * @param appPackage app包名
     */
    @JavascriptInterface
    public void openApp(String appPackage,String callback){
        // With intentExternal off, the call returns with no toast and no callback.
        if(!AppConfig.getInstance(context).intentExternal){
            return;
        }

        if(!TextUtils.isEmpty(appPackage)){
            // A request to open this app's own package is ignored, and no callback is sent.
            if(!context.getPackageName().equals(appPackage)){

                String installed = "0";
                // The app is launched only when installed; the callback reports code 1 for
                // launched and 0 for not installed.
                if(AndroidUtils.isAppInstalled(context,appPackage)){
                    AndroidUtils.launchApp(context,appPackage);
                    installed = "1";
                }
                String back = "{code:"+installed+",app:" + appPackage+"}";
                back = JavaScriptUtils.geneciCallbackFunction(callback, back);
                JavaScriptUtils.postJsInWebView(context,webview,back);
            }
        }
    }



    @JavascriptInterface
    public void getWifiSSID(String callback){

        // Without ssidEnabled the page gets a toast and no callback.
        if(!AppConfig.getInstance(context).ssidEnabled){
            AndroidUtils.showToast(context,"请开启获取wifi名称权限");
            return ;
        }

        String name = AndroidUtils.getWifiSsid(context);

        if(!TextUtils.isEmpty(name)){

        }

        // The SSID text is placed between the parentheses exactly as AndroidUtils returns it.
        String js = "javascript:" + callback + "(" + name + ");";

        // Posts through the concrete browser type rather than JavaScriptUtils.
        if(AndroidUtils.isLocalBrowser(context)){
            ((LocalBrowser)webview).postJs(js);
        }else{
            ((X5Browser)webview).postJs(js);
        }
    }



    /**
     * 设置亮度
     * @param value
     */
    @JavascriptInterface
    public void setBrightness(final String value,String type){

        // Does nothing, silently, when brightnessEnabled is off or either argument is empty.
        if(AppConfig.getInstance(context).brightnessEnabled){
            if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(type)){

                // Type "1" changes the system-wide setting through setSystemBrightness. Any other
                // non-empty type changes only this window.
                if(type.equals("1")){
                    setSystemBrightness(value);
                }else{

                    // Window attributes must be changed on the UI thread, so the window-level
                    // change is posted.
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AndroidUtils.setWindowBrightness(context,value);
                        }
                    });
                }
            }
        }

    }


    /**
     * 设置顶部状态及标题颜色
     * @param stateBarColor
     */
    @JavascriptInterface
    public void navbarColor(String stateBarColor,String callback){
        // Only a "#"-prefixed color of at most 7 characters is accepted. "#FF0000" and "#FFF" go
        // through, while "#80FF0000" (9 characters) is dropped without a callback.
        if(!TextUtils.isEmpty(stateBarColor) && stateBarColor.startsWith("#")){

            // 是否含有透明度参数
            if(stateBarColor.length() <= 7){

                jsCallback.onSetStateBarColor(stateBarColor,callback);
            }
        }

    }

    /**
     * 底部tabbar颜色设置
     * @param stateBarColor
     * @param callbackMethod
     */
    @JavascriptInterface
    public void tabbarColor(String stateBarColor,String callbackMethod){
        // Same color rule as navbarColor, applied to the tab bar.
        if(!TextUtils.isEmpty(stateBarColor) && stateBarColor.startsWith("#")) {

            if (stateBarColor.length() <= 7) {

                jsCallback.onTabBarColor(stateBarColor, callbackMethod);
            }
        }
    }


    /**
     * 隐藏顶部状态栏及标题栏
     */
    @JavascriptInterface
    public void hideStateBar(String stateBarColor,String fs){
        // With fs "1" the color is also saved in the static AppPaths.hiddenStateBar, so it can be
        // reapplied later. Other values affect only this call.
        if(fs.equals("1")){
            AppPaths.hiddenStateBar = stateBarColor;
        }
        // jsCallback is told to hide the bars in every case.
        jsCallback.onHideState(stateBarColor);
    }



    @JavascriptInterface
    public void getClipboardText(String callback){
        // 获取剪贴板数据
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each clip item is quoted and the items are joined with commas, so they become separate
        // string arguments.
        StringBuilder sb = new StringBuilder();
        if(clipboardManager != null) {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if(primaryClip != null) {
                for(int i = 0;i < primaryClip.getItemCount();i ++) {
                    ClipData.Item item = primaryClip.getItemAt(i);
                    sb.append("'");
                    // 转义反斜杠、引号与换行，保证内容作为js字符串传入
                    sb.append(item.coerceToText(context).toString().replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r"));
                    // Two items a'b and c produce callback('a\'b','c').
                    sb.append("'");
                    if(i < primaryClip.getItemCount() - 1){
                        sb.append(",");
                    }
                }

                // An empty or missing clip sends no callback; an empty clip with zero items would
                // call callback().
                String js = "javascript:" + callback + "(" + sb.toString()+")";

                if(AndroidUtils.isLocalBrowser(context)){
                    ((LocalBrowser)webview).postJs(js);
                }else{
                    ((X5Browser)webview).postJs(js);
                }
            }
        }
    }


    @JavascriptInterface
    public void getCacheSize(String callback) {

        // Measures the app's cache directory.
        long size = AndroidUtils.getFolderSize(context.getCacheDir());

        // Formatter.formatFileSize turns the byte count into a localized size string, which
        // reaches the page as one quoted argument.
        String js = "javascript:" + callback + "('" + Formatter.formatFileSize(context, size)+"')";


        if(AndroidUtils.isLocalBrowser(context)){

            ((LocalBrowser)webview).postJs(js);
        }else{
            ((X5Browser)webview).postJs(js);
        }
    }

    @JavascriptInterface
    public void getVolume(String callback) {

        // The ring volume is sent as a quoted string; its scale is whatever
        // AndroidUtils.getRingVolume returns.
        float vol = AndroidUtils.getRingVolume(context);

        String js = "javascript:" + callback + "('" + vol + "')";

        if(AndroidUtils.isLocalBrowser(context)){

            ((LocalBrowser)webview).postJs(js);
        }else{
            ((X5Browser)webview).postJs(js);
        }
    }

    @JavascriptInterface
    public void setVolume(String val) {

        // An empty value is ignored; a value that fails to parse or is negative returns after
        // logging.
        if(TextUtils.isEmpty(val)){
            return ;
        }

        float tempVal;
        try{
            // The value is a fraction of the maximum. With "0.5" and a system-stream maximum of 7,
            // (int)(0.5*7) = 3, because the cast drops the decimals.
            tempVal = Float.parseFloat(val);

            if(tempVal < 0){
                return;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // This targets STREAM_SYSTEM; setMusicVolume uses the same arithmetic on STREAM_MUSIC.
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int currentVol = (int) (tempVal * maxVol);
        // FLAG_SHOW_UI makes the system volume panel appear as the change is applied.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, currentVol,AudioManager.FLAG_SHOW_UI);

    }

    @JavascriptInterface
    public void getMusicVolume(String callback) {

        // Unlike getVolume, the value is sent through JavaScriptUtils, as a string built from the
        // float.
        float vol = AndroidUtils.getMusicVolume(context);
        String volCallback = JavaScriptUtils.geneciCallbackFunction(callback,""+vol);
        JavaScriptUtils.postJsInWebView(context,webview,volCallback);
    }

    @JavascriptInterface
    public void setMusicVolume(String val) {
        if(TextUtils.isEmpty(val)){
            return ;
        }

        float tempVal;
        try{
            // Same parsing and rejection rules as setVolume.
            tempVal = Float.parseFloat(val);

            if(tempVal < 0){
                return;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            return;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The fraction times the music stream's maximum is truncated to an int; "1" selects the
        // maximum.
        int currentVol = (int) (tempVal * maxVol);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol,AudioManager.FLAG_SHOW_UI);
    }

    @JavascriptInterface
    public void msgRing(){
        // Plays the default notification sound once. RingtoneManager returns null when none can be
        // loaded, so nothing plays then.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
        if(rt != null){
            rt.play();
        }
    }

    /**
     * 检查是否安装了百度地图
     * @param callback 回调
     */
    @JavascriptInterface
    public void checkBDMap(String callback){
        // Without a callback name there is nothing to report, so no check is made.
        if(!TextUtils.isEmpty(callback)){

            String isInstalledBDMap = "0";

            // The check is by package name only.
            if(AndroidUtils.isAppInstalled(context,"com.baidu.BaiduMap")){
                isInstalledBDMap = "1";
            }

            // The reply has the form {code:1,mapType:BDMap}, with code 0 when the package is
            // missing.
            String json = "{code:"+isInstalledBDMap+",mapType:BDMap}";

            String check = JavaScriptUtils.geneciCallbackFunction(callback, json);

            JavaScriptUtils.postJsInWebView(context,webview,check);
        }
    }

    /**
     * 打开百度地图
     */
    @JavascriptInterface
    public void openBDMap(String callback){


        // Opening a map requires locationEnabled.
        if(!AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"请开启GPS功能!");
            return ;
        }

        String isInstalledBDMap = "0";

        // No install check comes first. If no activity handles the baidumap URI, startActivity
        // throws, the catch keeps code "0", and the page learns the map could not be opened.
        try{
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/"));
            context.startActivity(intent);
            isInstalledBDMap = "1";
        }catch (Exception e){
            e.printStackTrace();
        }

        String json = "{code:"+isInstalledBDMap+",mapType:BDMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);

        JavaScriptUtils.postJsInWebView(context,webview,check);
    }


    /**
     *
     * @param originLat
     * @param originLng
     * @param destLat
     * @param destLng
     */
    @JavascriptInterface
    public void navBDMap(String originLat,String originLng,String destLat,String destLng,String callback){

        // The call is refused only when both jsCallNativeNav and locationEnabled are off; either
        // one allows navigation.
        if(!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"您还没有开启此功能!");
            return ;
        }

        // All four coordinates are required; a missing one returns without a callback.
        if(TextUtils.isEmpty(originLat) || TextUtils.isEmpty(originLng) || TextUtils.isEmpty(destLat) || TextUtils.isEmpty(destLng)){
            return ;
        }

        String isInstalledBDMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.baidu.BaiduMap")){
            isInstalledBDMap = "1";
            // Coordinates are inserted as given into a route URI with fixed origin and destination
            // labels, driving mode and gcj02 coordinates.
            String mapUrl = "baidumap://map/direction?origin=latlng:" + originLat+","+originLng+"|name=出发地" +
                    "&destination=latlng:"+destLat+","+destLng+"|name=目的地" +
                    "&mode=driving&coord_type=gcj02";
            // The route is not opened with an Intent: the page itself navigates to the scheme URI
            // through location.href.
            String js = "javascript:location.href='"+mapUrl+"'";

            if(AndroidUtils.isLocalBrowser(context)){

                ((LocalBrowser)webview).postJs(js);
            }else{
                ((X5Browser)webview).postJs(js);
            }
        }

        // The callback is always sent, with code 0 when the package is missing and no navigation
        // was started.
        String json = "{code:"+isInstalledBDMap+",mapType:BDMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);

        JavaScriptUtils.postJsInWebView(context,webview,check);
    }

    /**
     * 检查是否安装高德地图
     * @param callback
     */
    @JavascriptInterface
    public void checkGDMap(String callback){
        // Same check-and-reply pattern as checkBDMap, using the GDMap package and the mapType
        // GDMap.
        if(!TextUtils.isEmpty(callback)){

            String isInstalledGDMap = "0";

            if(AndroidUtils.isAppInstalled(context,"com.autonavi.minimap")){
                isInstalledGDMap = "1";
            }

            String json = "{code:"+isInstalledGDMap+",mapType:GDMap}";

            String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
            JavaScriptUtils.postJsInWebView(context,webview,check);
        }
    }

    /**
     * 唤醒高德地图
     * @param callback
     */
    @JavascriptInterface
    public void openGDMap(String callback){


        // Same locationEnabled gate as openBDMap.
        if(!AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"请开启GPS功能!");
            return ;
        }

        String isInstalledGDMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.autonavi.minimap")){
            isInstalledGDMap = "1";
            // 通过intent唤起高德地图APP应用页面
            Intent intent = new Intent("android.intent.action.VIEW");
            // The fixed showTraffic URI is used as is; no page data goes into it.
            intent.setData(Uri.parse("androidamap://showTraffic?sourceApplication=softname&poiid=BGVIS1&lat=36.2&lon=116.1&level=10&dev=0"));
            // Setting the package keeps any other app from handling the intent.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        }

        String json = "{code:"+isInstalledGDMap+",mapType:GDMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context,webview,check);
    }


    @JavascriptInterface
    public void navGDMap(String originLat,String originLng,String destLat,String destLng,String callback){
        // Same either-flag gate and coordinate check as navBDMap.
        if(!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"您还没有开启此功能!");
            return ;
        }

        if(TextUtils.isEmpty(originLat) || TextUtils.isEmpty(originLng) || TextUtils.isEmpty(destLat) || TextUtils.isEmpty(destLng)){
            return ;
        }

        String isInstalledGDMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.autonavi.minimap")){
            isInstalledGDMap = "1";

            Intent intent = new Intent("android.intent.action.VIEW");

            // The DEFAULT category plus an explicit package sends the route URI only to the GDMap
            // app.
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage("com.autonavi.minimap");

            // Start and end coordinates fill slat/slon and dlat/dlon unencoded, with fixed labels
            // for the two points.
            String url = "amapuri://route/plan/?sid=BGVIS1&slat="+originLat+"&slon="+originLng+"&sname=起点&did=BGVIS2&dlat="+destLat+"&dlon="+destLng+"&dname=终点&dev=0&t=0";

            intent.setData(Uri.parse(url));

            context.startActivity(intent);
        }

        // A missing app reports code 0 with no navigation.
        String json = "{code:"+isInstalledGDMap+",mapType:GDMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);

        JavaScriptUtils.postJsInWebView(context,webview,check);
    }


    @JavascriptInterface
    public void checkGGMap(String callback){
        if(!TextUtils.isEmpty(callback)){

            String isInstalledGGMap = "0";

            // Same check pattern for the GGMap package, replying with mapType GGMap.
            if(AndroidUtils.isAppInstalled(context,"com.google.android.apps.maps")){
                isInstalledGGMap = "1";
            }

            String json = "{code:"+isInstalledGGMap+",mapType:GGMap}";

            String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
            JavaScriptUtils.postJsInWebView(context,webview,check);
        }
    }

    /**
     * 打开谷歌地图
     * @param callback
     */
    @JavascriptInterface
    public void openGGMap(String callback){

        if(!AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"请开启GPS功能!");
            return ;
        }

        String isInstalledGGMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.google.android.apps.maps")){
            isInstalledGGMap = "1";

            // The intent carries only the package and no data, so the app opens to its default
            // view.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        }

        String json = "{code:"+isInstalledGGMap+",mapType:GGMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context,webview,check);
    }


    @JavascriptInterface
    public void navGGMap(String originLat,String originLng,String destLat,String destLng,String callback){

        if(!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"您还没有开启此功能!");
            return ;
        }

        if(TextUtils.isEmpty(originLat) || TextUtils.isEmpty(originLng) || TextUtils.isEmpty(destLat) || TextUtils.isEmpty(destLng)){
            return ;
        }

        String isInstalledGGMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.google.android.apps.maps")){
            isInstalledGGMap = "1";

            // String.format gets an already built string and no arguments. Unlike the other map
            // targets, the travel mode here is walking.
            String mapUrl = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr="+originLat+","+originLng+"&daddr="+destLat+","+destLng+"&mode=walking&sensor=false");
            Intent intent =new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUrl));
            // The http URL is restricted to the GGMap package, so a browser does not open it.
            intent.setPackage("com.google.android.apps.maps");
            context.startActivity(intent);
        }

        String json = "{code:"+isInstalledGGMap+",mapType:GGMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context,webview,check);
    }


    @JavascriptInterface
    public void checkTXMap(String callback){
        if(!TextUtils.isEmpty(callback)){

            String isInstalledTXMap = "0";

            // Same check pattern for the TXMap package, replying with mapType TXMap.
            if(AndroidUtils.isAppInstalled(context,"com.tencent.map")){
                isInstalledTXMap = "1";
            }

            String json = "{code:"+isInstalledTXMap+",mapType:TXMap}";

            String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
            JavaScriptUtils.postJsInWebView(context,webview,check);
        }
    }


    @JavascriptInterface
    public void openTXMap(String callback){


        if(!AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"请开启GPS功能!");
            return ;
        }

        String isInstalledTXMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.tencent.map")){
            isInstalledTXMap = "1";
            // The qqmap URI is sent as an implicit VIEW intent with no package set; the install
            // check above comes first.
            Intent in=new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse("qqmap://map/"));
            context.startActivity(in);
        }

        String json = "{code:"+isInstalledTXMap+",mapType:TXMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context,webview,check);
    }


    @JavascriptInterface
    public void navTXMap(String originLat,String originLng,String destLat,String destLng,String callback){


        if(!AppConfig.getInstance(context).jsCallNativeNav && !AppConfig.getInstance(context).locationEnabled){
            AndroidUtils.showToast(context,"您还没有开启此功能!");
            return ;
        }

        if(TextUtils.isEmpty(originLat) || TextUtils.isEmpty(originLng) || TextUtils.isEmpty(destLat) || TextUtils.isEmpty(destLng)){
            return ;
        }

        String isInstalledTXMap = "0";

        if(AndroidUtils.isAppInstalled(context,"com.tencent.map")){
            isInstalledTXMap = "1";

            Intent in=new Intent(Intent.ACTION_VIEW);
            // The route URI carries fixed labels, driving type, policy 0 and a fixed referer;
            // coordinates go into fromcoord and tocoord as given.
            String url = "qqmap://map/routeplan?type=drive&from=起点&fromcoord="+originLat+","+originLng+"&to=终点&tocoord="+destLat+","+destLng+"&policy=0&referer=myapp";
            in.setData(Uri.parse(url));
            context.startActivity(in);
        }

        String json = "{code:"+isInstalledTXMap+",mapType:TXMap}";

        String check = JavaScriptUtils.geneciCallbackFunction(callback, json);
        JavaScriptUtils.postJsInWebView(context,webview,check);
    }

    @JavascriptInterface
    public void checkMap(String callback,String type){
        // Dispatches on the exact, case-sensitive type string. An unknown type matches no case and
        // returns with no toast and no callback.
        if(TextUtils.isEmpty(type)){
            AndroidUtils.showToast(context,"请输入地图类型");
            return;
        }
        switch (type){

            case "GDMap":
                checkGDMap(callback);
                break;
            case "GGMap":
                checkGGMap(callback);
                break;
            case "TXMap":
                checkTXMap(callback);
                break;
            case "BDMap":
                checkBDMap(callback);
                break;
        }
    }

    @JavascriptInterface
    public void openMap(String callback,String type){
        // Same dispatch as checkMap, calling the open methods, each with its own feature gate.
        if(TextUtils.isEmpty(type)){
            AndroidUtils.showToast(context,"请输入地图类型");
            return;
        }

        switch (type){

            case "GDMap":
                openGDMap(callback);
                break;
            case "GGMap":
                openGGMap(callback);
                break;
            case "TXMap":
                openTXMap(callback);
                break;
            case "BDMap":
                openBDMap(callback);
                break;
        }
    }

    @JavascriptInterface
    public void navMap(String originLat,String originLng,String destLat,String destLng,String callback,String type){
        // Same dispatch for navigation; the coordinates are checked inside each nav method.
        if(TextUtils.isEmpty(type)){
            AndroidUtils.showToast(context,"请输入地图类型");
            return;
        }
        switch (type){

            case "GDMap":
                //高德地图
                navGDMap(originLat,originLng,destLat,destLng,callback);
                break;
            case "GGMap":
                //谷歌地图
                navGGMap(originLat,originLng,destLat,destLng,callback);
                break;
            case "TXMap":
                navTXMap(originLat,originLng,destLat,destLng,callback);
                break;
            case "BDMap":
                navBDMap(originLat,originLng,destLat,destLng,callback);
                break;
        }

    }



    /**
     * 检查是否安装微信
     * @param callback
     */
    @JavascriptInterface
    public void checkWX(String callback){
        // Without a callback name nothing is checked.
        if(!TextUtils.isEmpty(callback)){


            int isInstalledWeixin = 0;

            if(AndroidUtils.isAppInstalled(context,"com.tencent.mm")){
                isInstalledWeixin = 1;
            }

            // The install state goes into the call as the bare number 0 or 1, built directly
            // rather than through JavaScriptUtils.
            String js = "javascript:" + callback + "(" + isInstalledWeixin+");";

            if(AndroidUtils.isLocalBrowser(context)){

                ((LocalBrowser)webview).postJs(js);
            }else{
                ((X5Browser)webview).postJs(js);
            }
        }
    }

    /**
     * 检查是否安装支付宝
     * @param callback
     */
    @JavascriptInterface
    public void checkZFB(String callback){
        if(!TextUtils.isEmpty(callback)){


            int isInstalledZFB = 0;

            // Same numeric reply pattern as checkWX, for the package named here.
            if(AndroidUtils.isAppInstalled(context,"com.eg.android.AlipayGphone")){
                isInstalledZFB = 1;
            }

            String js = "javascript:" + callback + "(" + isInstalledZFB+");";

            if(AndroidUtils.isLocalBrowser(context)){

                ((LocalBrowser)webview).postJs(js);
            }else{
                ((X5Browser)webview).postJs(js);
            }
        }
    }

    /**
     * 动态设置下拉刷新是否可用
     * @param enable
     */
    @JavascriptInterface
    public void downRefresh(String enable,String callbackMethod){

        // Needs jsControlRefresh. The enable value is forwarded as a string and is not interpreted
        // here.
        if(AppConfig.getInstance(context).jsControlRefresh){
            if(!TextUtils.isEmpty(enable)) {

                jsCallback.onJsRefreshEnable(enable,callbackMethod);
            }
        }else{
            AndroidUtils.showToast(context,"您没有开启此功能");
        }
    }


    /**
     * 判断网络状态
     * @param callback
     */
    @JavascriptInterface
    public void netWorkState(String callback){
        if(!TextUtils.isEmpty(callback)){

            // The network type is inserted between the parentheses exactly as
            // AndroidUtils.getNetworkType returns it.
            String js = "javascript:"+callback+"(" + AndroidUtils.getNetworkType(context) + ")";

            if(AndroidUtils.isLocalBrowser(context)){

                ((LocalBrowser)webview).postJs(js);
            }else{
                ((X5Browser)webview).postJs(js);
            }
        }
    }

    /**
     * 打开浏览器
     * @param packageName 包名
     * @param url 打开地址
     */
    @JavascriptInterface
    public void openBrowser2(String packageName,String url,String callback){

        // Both package and URL are required; a missing one returns without a callback.
        if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)){
            return ;
        }

        // The callback code is "0" when launched, "1" when the browser is not installed, and "2"
        // when any exception occurred.
        String code = "";
        try {
            if(AndroidUtils.isAppInstalled(context, packageName)){   //先判断是否安装了此浏览器

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);

                //需要指定app以及相关的Activity名字
                PackageManager pm = context.getPackageManager();

                // getLaunchIntentForPackage returns null for a package with no launcher activity.
                // The next line then throws, and the catch reports code "2".
                Intent resolveIntent = pm.getLaunchIntentForPackage(packageName);

                //获取主Activity
                ComponentName componentName = resolveIntent.resolveActivity(pm);
                String className = componentName.getClassName();
                LogUtils.print(className);

                // Targeting the launcher activity explicitly, with the VIEW action and URL data,
                // opens the URL in that particular browser.
                intent.setClassName(packageName, className);
                context.startActivity(intent);
                code = "0";

            } else {
                code = "1";
                AndroidUtils.showToast(context,"未安装指定浏览器");
            }

        }catch (Exception e){
            e.printStackTrace();
            code = "2";
        }

        String jsTemp = JavaScriptUtils.geneciCallbackFunction(callback, code);

        JavaScriptUtils.postJsInWebView(context,webview,jsTemp);
    }


    /**
     * 打开指定浏览器
     * @param type UC, QQ, Google, SYS系统默认
     * @param url 指定网站
     */
    @JavascriptInterface
    public void openBrowser(String callback, String type,String url){
        // UC, QQ and Google map to fixed packages through openBrowser2. Any other value, apart
        // from SYS, matches no case and sends no callback.
        switch (type){

            case "UC":
                openBrowser2("com.UCMobile",url,callback);
                break;
            case "QQ":
                openBrowser2("com.tencent.mtt",url,callback);
                break;
            case "Google":
                openBrowser2("com.android.chrome",url,callback);
                break;
            case "SYS":
                try{
                    // SYS uses an implicit VIEW intent, so the system picks the handler. Code "0"
                    // means the start succeeded; a failure such as no handler is reported as "2".
                    Intent action = new Intent();
                    action.setAction("android.intent.action.VIEW");
                    action.setData(Uri.parse(url));

                    context.startActivity(action);

                    String jsChrome = JavaScriptUtils.geneciCallbackFunction(callback, "0");

                    JavaScriptUtils.postJsInWebView(context,webview,jsChrome);
                }catch (Exception e){
                    e.printStackTrace();
                    String jsChrome = JavaScriptUtils.geneciCallbackFunction(callback, "2");
                    JavaScriptUtils.postJsInWebView(context,webview,jsChrome);
                }

                break;
        }
    }


    /**
     * 打开视频
     */
    @JavascriptInterface
    public void openVideo(final String videoUrl,final String title){

        // Video interception must be on; otherwise the call does nothing.
        if(AppConfig.getInstance(context).interceptVideo){

            try{
                // While AppPaths.videoUrl holds a value, further calls are ignored. It is set just
                // before the player starts and has to be emptied before another video can open.
                if(TextUtils.isEmpty(AppPaths.videoUrl)){
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String mTitle = title;
                            Intent intent = new Intent();
                            // The activity is addressed by class name string, so a missing class
                            // fails only when the intent is started.
                            intent.setClassName(context, "com.jsyh.video.VideoActivity");
                            Bundle bundle = new Bundle();
                            bundle.putString("url", videoUrl);
                            bundle.putString("title", title);
                            // An empty title is replaced with the current page title from
                            // AppConfig.
                            if(TextUtils.isEmpty(title)){
                                bundle.putString("title",AppConfig.getInstance(context).getPageTitle());
                            }
                            intent.putExtras(bundle);
                            // Recording the URL before startActivityForResult closes the window in
                            // which a second call could start another player.
                            AppPaths.videoUrl = videoUrl;
                            // Request code 2000 routes the player's result back to this activity's
                            // onActivityResult.
                            context.startActivityForResult(intent,2000);
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭app
     */
    @JavascriptInterface
    public void setJsClose(){

        // Removes the saved js_orientation preference so the next launch starts without it.
        PreferenceUtils.remove(context,"js_orientation");

        ActivityCollector.getInstance().finishAll();

        // Finishing every collected activity and then calling System.exit(0) ends the process;
        // nothing after this runs.
        System.exit(0);
    }

    /**
     * 获取手机基本信息
     * @param callbackMethod 回调方法
     */
    @JavascriptInterface
    public void setJsPhoneInfo(String callbackMethod){

        // The readPhone switch gates phone info; getDeviceIdentifier uses imeiEnabled instead.
        if(!AppConfig.getInstance(context).readPhone){
            AndroidUtils.showToast(context,"您没有开启此功能");
            return ;
        }

        // Stores the callback before any permission prompt, so the permission result path can
        // answer the page.
        AppConfig.getInstance(context).setPhoneInfoCallback(callbackMethod);

        if(android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){
            // Request code 10131 identifies this prompt to the activity's PermissionListener,
            // which has to finish the request after a grant.
            new PermissionHandler().requestPermissions(context,new String[]{"android.permission.READ_PHONE_STATE"},(PermissionListener)context,10131);
        }else{
            PhoneInfoModel info = AndroidUtils.getPhoneInfo(context);
            // A null PhoneInfoModel sends no callback; otherwise Gson serialises it into the
            // callback argument.
            if(info != null){
                String data = gson.toJson(info);
                String call = JavaScriptUtils.geneciCallbackFunction(callbackMethod,data);
                JavaScriptUtils.postJsInWebView(context,webview,call);
            }
        }
    }



    /**
     * 获取app版本号
     * @param callbackMethod 回调方法
     */
    @JavascriptInterface
    public void getVersionCode(String callbackMethod){
        // The version code reaches the page as a decimal string.
        int versionCode = AndroidUtils.getVersionCode(context);
        String call = JavaScriptUtils.geneciCallbackFunction(callbackMethod,versionCode+"");
        JavaScriptUtils.postJsInWebView(context,webview,call);
    }




    /**
     * 获取app 版本名称
     * @param callbackMethod 回调方法
     */
    @JavascriptInterface
    public void getVersionName(String callbackMethod){
        String versionName = AndroidUtils.getVersionName(context);
        String call = JavaScriptUtils.geneciCallbackFunction(callbackMethod,versionName);
        JavaScriptUtils.postJsInWebView(context,webview,call);
    }



    /**
     * 切换菜单
     * @param bottomMenu
     */
    @JavascriptInterface
    public void setBottomMenu(String bottomMenu){
        // Requires bottomMenuEnabled.
        if(!AppConfig.getInstance(context).bottomMenuEnabled){
            AndroidUtils.showToast(context,"请开启菜单栏功能");
            return ;
        }
        if(!TextUtils.isEmpty(bottomMenu)){
            // Malformed JSON is not caught here and propagates out of the bridge call.
            BottomMenuItemModel bottomMenuItem = gson.fromJson(bottomMenu,BottomMenuItemModel.class);
            // Only a non-negative item id is forwarded, so -1 is ignored.
            if(bottomMenuItem.getItemId() >= 0){
                bottomMenuListener.changeBottomMenu(bottomMenuItem);
            }
        }
    }

    /**
     *
     * * 设置导航标题
     * @param title
     */
    @JavascriptInterface
    public void setTitleName(String title,String callback){

        if(AppConfig.getInstance(context).navEnabled){
            // The title and callback go to jsCallback unchanged when navEnabled is on.
            jsCallback.onJsTitleName(title,callback);

        }
    }

    /**
     * 设置顶部透明度
     * @param alpha
     */
    @JavascriptInterface
    public void setNavBarAlpha(String alpha,String callback){

        // Nav bar mode "1" turns off page-driven alpha changes entirely.
        if(AppConfig.getInstance(context).navBarMode.equals("1")){
            return;
        }

        // The alpha must be numeric and pass AndroidUtils.isValidAlpha, or it is dropped without a
        // callback.
        if(AndroidUtils.isNumeric(alpha) && AndroidUtils.isValidAlpha(AndroidUtils.toFloat(alpha))){
           jsCallback.onJsNavBarAlpha(AndroidUtils.toFloat(alpha),callback);
        }
    }

    /**
     * 设置底部透明度
     * @param alpha
     */
    @JavascriptInterface
    public void setTabbarAlpha(String alpha,String callback){

        // Same rule for the tab bar, with tabBarMode "1" switching it off.
        if(AppConfig.getInstance(context).tabBarMode.equals("1")){
            return;
        }
        if(AndroidUtils.isNumeric(alpha) && AndroidUtils.isValidAlpha(AndroidUtils.toFloat(alpha))){
            jsCallback.onJsTabbarAlpha(AndroidUtils.toFloat(alpha),callback);

        }
    }


    /**
     * 获取当前屏幕亮度值
     * @param callbackMethod
     */
    @JavascriptInterface
    public void getBrightness(String callbackMethod){

        if(AppConfig.getInstance(context).brightnessEnabled){
            // The brightness value goes back as a decimal string; with brightnessEnabled off the
            // page gets nothing.
            int value = AndroidUtils.getBrightness(context);
            String json = ""+value;

            String brightCallback = JavaScriptUtils.geneciCallbackFunction(callbackMethod,json);

            JavaScriptUtils.postJsInWebView(context,webview,brightCallback);

        }
    }



    /**
     * Changes the system-wide brightness. On API 23 and later this needs the user-granted
     * WRITE_SETTINGS permission.
     */
    private void setSystemBrightness(final String val){

        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    // Without write permission, the value is discarded and the user is sent to the
                    // settings screen. After granting, the page has to call setBrightness again.
                    if (!Settings.System.canWrite(context)) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI makes ACTION_MANAGE_WRITE_SETTINGS open directly on this
                        // app's entry.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivityForResult(intent,0);
                    } else {

                        AndroidUtils.setSystemBrightness(context,val);
                    }
                } else {
                    // Before API 23 no runtime grant is needed, so the value is applied directly.
                    AndroidUtils.setSystemBrightness(context,val);
                }
            }
        });


    }

    /**
     * 获取单个通讯录手机号
     * @param callbackMethod
     */
    @JavascriptInterface
    public void getSingleContacts(String callbackMethod){

        // Reading contacts requires the readContacts switch.
        if(!AppConfig.getInstance(context).readContacts){
            AndroidUtils.showToast(context,"您没有开启此功能");
            return ;
        }
        if(!TextUtils.isEmpty(callbackMethod)){
            // The callback is parked in a static field because the contact is delivered only after
            // the permission flow completes elsewhere.
            AppPaths.singleContactCallback = callbackMethod;

            // Request code 10121 means one contact, and getAllContacts uses 10122. The activity as
            // PermissionListener tells the two apart by that code.
            new PermissionHandler().requestPermissions(context,new String[]{"android.permission.READ_CONTACTS"},(PermissionListener)context,10121);
        }

    }

    /**
     * 获取所有通讯录手机号
     * @param callbackMethod
     */
    @JavascriptInterface
    public void getAllContacts(String callbackMethod){
        if(!AppConfig.getInstance(context).readContacts){
            AndroidUtils.showToast(context,"您没有开启此功能");
            return ;
        }
        if(!TextUtils.isEmpty(callbackMethod)){
            // Stored separately from the single-contact callback, so the two requests do not
            // overwrite each other.
            AppPaths.allContactsCallback = callbackMethod;

            new PermissionHandler().requestPermissions(context,new String[]{"android.permission.READ_CONTACTS"},(PermissionListener)context,10122);

        }
    }

    /**
     * 获取网络类型 异步
     * @param callback
     */
    @JavascriptInterface
    public void getNetType(final String callback){

        // Network methods are gated by netMethodEnabled; otherwise nothing is sent.
        if(AppConfig.getInstance(context).netMethodEnabled){
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A type matching no case leaves the label empty, and the page still gets a
                    // callback with "".
                    String netType = "";
                    // Each NetworkUtils constant maps to a label; NONE and UNKNOWN get Chinese
                    // text while the others use short codes such as "4G".
                    switch (NetworkUtils.getNetworkType(context)) {
                        case NetworkUtils.NONE:
                            netType = "未连接";
                            break;
                        case NetworkUtils.WIFI:
                            netType = "wifi";
                            break;
                        case NetworkUtils.NET_2G:
                            netType = "2G";
                            break;
                        case NetworkUtils.NET_3G:
                            netType = "3G";
                            break;
                        case NetworkUtils.NET_4G:
                            netType = "4G";
                            break;
                        case NetworkUtils.UNKNOWN:
                            netType = "未知网络";
                            break;
                    }

                    String netTypeCallback = JavaScriptUtils.geneciCallbackFunction(callback,netType);
                    JavaScriptUtils.postJsInWebView(context,webview,netTypeCallback);
                }
            });
        }
    }


    /**
     * 开启原生网络变化监听
     * @param callback
     */
    @JavascriptInterface
    public void openNetListen(final String callback){

        if(AppConfig.getInstance(context).netMethodEnabled){
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The static callback name is what the activity's NetChangeListeners
                    // implementation reads when connectivity changes.
                    AppPaths.netChangeCallback = callback;
                    // A previously registered receiver is unregistered first, so repeated calls
                    // leave only one registered.
                    if(receiver != null){
                        context.unregisterReceiver(receiver);
                    }
                    receiver = new NetBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    // Listens for the CONNECTIVITY_CHANGE broadcast; the activity, cast to
                    // NetChangeListeners, receives the changes.
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    context.registerReceiver(receiver, filter);
                    receiver.setNetChangeListener((NetChangeListeners)context);
                }
            });
        }
    }

    /**
     * 关闭原生网络变化监听
     */
    @JavascriptInterface
    public void closeNetListen(){

        if(AppConfig.getInstance(context).netMethodEnabled){
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Both open and close change receiver inside runnables posted to the same
                    // handler, so these changes happen in the order the calls arrived.
                    if(receiver != null){
                        // The callback is cleared first, so a late notification has no page
                        // function to call.
                        AppPaths.netChangeCallback = "";
                        context.unregisterReceiver(receiver);
                        receiver = null;
                    }
                }
            });

        }
    }

    /**
     * 添加联系人
     * @param name
     * @param phone
     */
    @JavascriptInterface
    public void addContact(String name,String phone){

        if(!AppConfig.getInstance(context).readContacts){
            AndroidUtils.showToast(context,"您没有开启此功能");
            return ;
        }

        // Name and phone are both required; a missing one returns silently.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)){
            return ;
        }

        // Name and phone wait in static fields until the WRITE_CONTACTS result, request code
        // 10125, reaches the activity.
        AppPaths.contactName = name;
        AppPaths.contactPhone = phone;
        new PermissionHandler().requestPermissions(context,new String[]{"android.permission.WRITE_CONTACTS"},(PermissionListener)context,10125);
    }


    /**
     * 文件下载
     * @param url  下载地址
     * @param callbackMethod
     */
    @JavascriptInterface
    public void downloadFile(String url,String callbackMethod){

        if(!AppConfig.getInstance(context).jsDownloadFile){
            AndroidUtils.showToast(context,"没有开启此功能!");
            return ;
        }

        // URL and callback are required; a missing one returns with no toast.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(callbackMethod)){
            return ;
        }

        // The event "download_file" carries type "1", meaning a download with no target directory.
        EventBusMessage ebm = EventBusMessage.Factory.factory("download_file");

        Map<String,String> data = new HashMap<>();
        data.put("data",url);
        data.put("callback",callbackMethod);
        data.put("type","1");

        ebm.setMapData(data);
        EventBus.getDefault().post(ebm);

    }

    @JavascriptInterface
    public void downloadFile(String url,String dir,String callbackMethod){

        if(!AppConfig.getInstance(context).jsDownloadFile){
            AndroidUtils.showToast(context,"没有开启此功能!");
            return ;
        }
        // The three-argument form also requires a directory.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(callbackMethod) || TextUtils.isEmpty(dir)){
            return ;
        }

        // The event "download_file_path" carries type "2" and the requested directory under
        // "path".
        EventBusMessage ebm = EventBusMessage.Factory.factory("download_file_path");

        Map<String,String> data = new HashMap<>();
        data.put("data",url);
        data.put("path",dir);
        data.put("type","2");
        data.put("callback",callbackMethod);

        ebm.setMapData(data);
        EventBus.getDefault().post(ebm);
    }

    @JavascriptInterface
    public void keepBright(final String flag){

        // Keeping the screen on also falls under brightnessEnabled.
        if(AppConfig.getInstance(context).brightnessEnabled){
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // "1" adds FLAG_KEEP_SCREEN_ON and "0" clears it; any other value changes
                    // nothing.
                    if(flag.equals("1")){
                        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }else if(flag.equals("0")){
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }


    @JavascriptInterface
    public void showImages(String[] urls,String[] describe,String type){
        // Both arrays must be present and non-empty; their lengths are not compared.
        if(urls == null || describe == null){
            return ;
        }

        if(urls.length == 0 || describe.length == 0){
            return ;
        }

        // The display mode defaults to 1. A non-numeric type or one outside 0 to 4 falls back to
        // 1, so "7" and "abc" become 1 while "3" stays 3.
        int mode = 1;

        if(!TextUtils.isEmpty(type)){
            try{
                mode = Integer.parseInt(type);
            }catch (NumberFormatException e){
                e.printStackTrace();
                mode = 1;
            }

            if(mode < 0 || mode > 4){
                mode = 1;
            }
        }

        EventBusMessage ebm = EventBusMessage.Factory.factory("showImages");
        // The mode travels in flage2, with the URLs as args and the descriptions as the object,
        // each copied into a new ArrayList.
        ebm.flage2 = mode;
        ebm.setArgs(new ArrayList<>(Arrays.asList(urls)));
        ebm.setObject(new ArrayList<>(Arrays.asList(describe)));
        EventBus.getDefault().post(ebm);
    }

    /**
     * 控制是否允许截屏
     * @param flag
     */
    @JavascriptInterface
    public void controlScreenshot(final String flag){
        // Screenshot control requires jsScreenshot.
        if(AppConfig.getInstance(context).jsScreenshot){
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // "1" sets FLAG_SECURE, which blocks screenshots and screen recording of this
                    // window, and "0" clears it. Other values do nothing.
                    if(flag.equals("1")){
                        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }else if(flag.equals("0")){
                        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        }else{
            AndroidUtils.showToast(context,"您没开启此功能");
        }
    }

    /**
     * 屏幕截图监听
     * @param state
     * @param callback
     */
    @JavascriptInterface
    public void screenshortLinstener(boolean state,String callback){
        if(AppConfig.getInstance(context).jsScreenshot){
            EventBusMessage ebm = new EventBusMessage();
            ebm.flag1 = "screenshort";
            ebm.setObject(callback);
            // flage2 carries the listener state, 1 for on and 0 for off; the callback name rides
            // on the object.
            if(state){
                ebm.flage2 = 1;
            }else{
                ebm.flage2 = 0;
            }
            EventBus.getDefault().post(ebm);
        }else{
            AndroidUtils.showToast(context,"您没开启此功能");
        }
    }

    /**
     * 震动
     */
    @JavascriptInterface
    public void vibrator(){
        // Only posts a "vibrator" event; the subscriber performs the vibration.
        EventBusMessage ebm = new EventBusMessage();
        ebm.flag1 = "vibrator";
        EventBus.getDefault().post(ebm);
    }

    /**
     * 动态设置后台播放链接
     * @param url
     */
    @JavascriptInterface
    public void audioBackstage(String url){
        if(AppConfig.getInstance(context).jsAudioSwitch){
            if(!TextUtils.isEmpty(url)){
                // The URL is stored in the static AppPaths.audioFocusMode; an empty value leaves
                // the previous one in place.
                AppPaths.audioFocusMode = url;
            }
        }else{
            AndroidUtils.showToast(context,"您没有开启此功能");
        }
    }

    /**
     * 侧滑控制
     * @param swipe
     */
    @JavascriptInterface
    public void controlSlide(final String swipe){
        if(!TextUtils.isEmpty(swipe)){
            // The swipe value is saved on AppConfig and also sent to jsCallback, so later readers
            // see the same setting.
            AppConfig.getInstance(context).swipe = swipe;
            jsCallback.onSetDrawerLayout(swipe);
        }
    }


    /**
     * 控制导航栏隐藏与显示
     * @param flag
     */
    @JavascriptInterface
    public void controlNavBarHide(final String flag){
        if(AppConfig.getInstance(context).navEnabled){
            // "1" turns on hiding the nav bar with the tab layout and "0" turns it off; other
            // values leave it as it was.
            if(flag.equals("1")){
                AppConfig.getInstance(context).slideHideNavWithTabLayout = true;
            }else if(flag.equals("0")){
                AppConfig.getInstance(context).slideHideNavWithTabLayout = false;
            }
        }
    }

    /**
     * 控制底部菜单隐藏显示
     * @param flag
     */
    @JavascriptInterface
    public void controlTabBarHide(final String flag){
        if(AppConfig.getInstance(context).bottomMenuEnabled){
            // Same "1"/"0" rule for slideHideNavWithTabBar, gated by bottomMenuEnabled.
            if(flag.equals("1")){
                AppConfig.getInstance(context).slideHideNavWithTabBar = true;
            }else if(flag.equals("0")){
                AppConfig.getInstance(context).slideHideNavWithTabBar = false;
            }
        }
    }


    /**
     * 华为手机获取token
     * @param callback
     */
    @JavascriptInterface
    public void getToken(String callback){

        // Runs only when push is on and pushTag is exactly "3".
        if(AppConfig.getInstance(context).pushMessageEnabled && "3".equals(AppConfig.getInstance(context).pushTag)){

            if(!TextUtils.isEmpty(callback)){
                // The callback shares AppPaths.callbackMethod with the share flows, so whichever
                // call comes last owns it.
                AppPaths.callbackMethod = callback;
                PushComponent.hwGetToken();
            }
        }
    }


    /**
     * 打开小程序
     * @param id  小程序的原始id
     * @param path   拉起小程序页面的路径
     * @param type  拉起小程序的类型
     * @param callback
     */
    @JavascriptInterface
    public void openXCX(final String id, final String path, final String type, final String callback){
        // When jsOpenXcx is off, the page gets a toast and nothing is posted.
        if(!AppConfig.getInstance(context).jsOpenXcx){
            Toast.makeText(context,"您没有开启小程序功能!",Toast.LENGTH_SHORT).show();

        }else{
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // id, type and callback are required; path may be empty.
                        if(!TextUtils.isEmpty(id) &&  !TextUtils.isEmpty(type) && !TextUtils.isEmpty(callback)){

                            // The type must be all digits, so "-1" and "1a" stop here without a
                            // callback.
                            if(Pattern.matches("^\\d+$",type)){
                                int version = Integer.parseInt(type);
                                // Only 0, 1 and 2 are accepted; "3" returns silently.
                                if(version < 0 || version > 2){
                                    return ;
                                }

                                if(AppConfig.getInstance(context).jsOpenXcx){
                                    // The app id and secret come from string resources; a missing
                                    // resource throws NotFoundException, which is caught below.
                                    String appId = context.getResources().getString(R.string.WX_APP_ID);

                                    String appSecret = context.getResources().getString(R.string.WX_AppSecret);

                                    // A new WechatComponent is built directly here, unlike the
                                    // factory used by the share methods.
                                    new WechatComponent(context,appId,appSecret).openXCX(id,path,version,callback);
                                }else{
                                    Toast.makeText(context,"您未开启小程序功能",Toast.LENGTH_SHORT).show();
                                }

                            }


                        }
                    }catch (NumberFormatException e){
                        // A digit string too large for an int, such as "99999999999", passes the
                        // regex but fails parseInt and ends up here.
                        e.printStackTrace();
                    }catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * 调用计步功能
     * @param callback
     */
    @JavascriptInterface
    public void getStepNum(String callback){
        if(AppConfig.getInstance(context).openStepEnabled){
            // The step-count request is handed to jsCallback with the page's callback name.
            jsCallback.onStepNum(callback);
        }else{
            AndroidUtils.showToast(context,"您没开启计步功能");
        }
    }
}
