/*
 * Holds share state for the app in one shared instance and routes a share request to the matching
 * platform component. Content is stored first, by setShareContent or inside shareWithConfig, and
 * shareTo later reads those fields, so content must be set before a target is chosen.
 * showShareDialog lists the requested platforms in a bottom-sheet grid through ShareAdapter, whose
 * buttons call shareTo. shareWithConfig skips the sheet, creates the needed component and calls
 * shareTo directly. The static helpers send several images through an explicit intent, download an
 * image before sharing, or share a screenshot of a view described by JSON.
 */
package com.telvolio.webapp.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.component.wx.WechatComponent;
import com.telvolio.webapp.dialog.ShareDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.FileUtils;
import com.telvolio.webapp.utils.HandlerUtils;
import com.telvolio.webapp.utils.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareManager {
    /**
     * Keeps the Context from the first getInstance call. The casts in shareTo need that context to
     * be an Activity for QQ, QZONE and SINA, and a MainActivity for COPY.
     */
    private static ShareManager instance;
    private final Context appContext;
    /**
     * Set only through setSinaAppKey and passed to shareSina in shareTo.
     */
    String sinaAppKey;
    /**
     * Null until initWechat runs; shareWeixin and shareWeixinTimeline skip the share while it is
     * null.
     */
    private WechatComponent wechat;
    private TencentComponent tencent;
    BottomSheetDialog shareDialog;
    private String title;
    private String targetUrl;
    private String content;
    private String imageUrl;
    /**
     * Set by the caller and passed unchanged to every platform call in shareTo.
     */
    private int callbackType;

    private ShareManager(Context appContext) {
        this.appContext = appContext;
    }

    public static ShareManager getInstance(Context context) {
        // Created lazily on the first call; every later call returns the same object, whatever
        // context it passes.
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    public void setShareContent(String title, String content, String targetUrl, String imageUrl, int shareType) {
        // An empty or null title falls back to the app_name string; the other fields are stored as
        // given, nulls included.
        if (TextUtils.isEmpty(title)) {
            this.title = appContext.getResources().getString(R.string.app_name);
        } else {
            this.title = title;
        }
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.callbackType = shareType;
    }

    public void showShareDialog(SHARE_MEDIA... platforms) {
        List<PlatformBean> platformBeans = new ArrayList<>();
        // Null entries are skipped and each of the six known constants adds one bean with a fixed
        // label and icon, so other constants add nothing. The buttons follow argument order, and a
        // repeated constant adds a repeated button.
        for (SHARE_MEDIA platform : platforms) {
            if (platform == null)
                continue;
            switch (platform) {
                case WEIXIN:
                    platformBeans.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", R.drawable.share_wechat));
                    break;
                case WEIXIN_TIMELINE:
                    platformBeans.add(new PlatformBean(SHARE_MEDIA.WEIXIN_TIMELINE, "微信朋友圈", R.drawable.share_circle));
                    break;
                case QQ:
                    platformBeans.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", R.drawable.share_qq));
                    break;
                case QZONE:
                    platformBeans.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", R.drawable.share_qzone));
                    break;
                case SINA:
                    platformBeans.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", R.drawable.share_sina));
                    break;
                case COPY:
                    platformBeans.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", R.drawable.share_copy));
                    break;
            }
        }
        // A new dialog is built on every call and kept in shareDialog, so shareTo dismisses the
        // most recent one.
        shareDialog = new ShareDialog(appContext);
        View view = LayoutInflater.from(appContext).inflate(R.layout.bottom_sheet_dialog, null);
        shareDialog.setContentView(view);
        view.findViewById(R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });
        RecyclerView shareList = view.findViewById(R.id.mRlv);
        // With four columns, the six possible buttons fill one row of four and a second row of
        // two.
        shareList.setLayoutManager(new GridLayoutManager(appContext, 4));
        shareList.setAdapter(new ShareAdapter(appContext, platformBeans, this));
        // Once shown, the sheet is forced to the expanded state so the whole grid is visible
        // instead of the collapsed peek height; design_bottom_sheet is the support library's id
        // for the sheet container.
        shareDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // 3：展开底部弹窗
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // The dialog was created just above and is not yet showing here, so this call shows it.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            shareDialog.show();
        }
    }

    public ShareManager initQq(String appID, String appSecret) {
        // Each init call builds a new component that replaces the previous one, and returns the
        // shared instance so calls can be chained.
        tencent = new TencentComponent(appContext, appID);
        return instance;
    }

    public ShareManager initSinaKeys(String appKey, String redirect) {
        return instance;
    }

    public ShareManager initWechat(String appID, String appSecret) {
        wechat = new WechatComponent(appContext, appID, appSecret);
        return instance;
    }

    public ShareManager setSinaAppKey(String key) {
        this.sinaAppKey = key;
        return instance;
    }

    public void shareTo(SHARE_MEDIA to) {
        // The sheet is closed before sharing, whether the call came from a grid button or from
        // shareWithConfig.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        switch (to) {
            // Each case reads the stored fields, not arguments.
            case QQ:
                shareQq(appContext, title, content, imageUrl, targetUrl, callbackType);
                break;
            case QZONE:
                shareQzone(appContext, title, content, imageUrl, targetUrl, callbackType);
                break;
            case WEIXIN:
                shareWeixin(appContext, title, content, imageUrl, targetUrl, callbackType);
                break;
            case WEIXIN_TIMELINE:
                shareWeixinTimeline(appContext, title, content, imageUrl, targetUrl, callbackType);
                break;
            case SINA:
                WeiboComponent.shareSina((Activity) appContext, sinaAppKey, title, content, imageUrl, targetUrl, R.mipmap.ic_launcher, callbackType);
                break;
            case COPY:
                // COPY copies the URL of the current WebFragment; if the current fragment is of
                // another type, an empty string is copied.
                Fragment currentFragment = ((MainActivity) appContext).getCurrentFragment();
                String url = "";
                if (currentFragment instanceof WebFragment) {
                    url = ((WebFragment) currentFragment).getUrl();
                }
                AndroidUtils.copyToClipboard(appContext, url);
                break;
        }
    }

    /**
     * 原生分享
     *
     * @param media        分享目标平台
     * @param title        分享标题
     * @param content      分享内容
     * @param imageUrl     分享图片链接
     * @param targetUrl    分享到的目标链接
     * @param callbackType 回调类型
     * @param callbackId   回调id
     */
    public void shareWithConfig(SHARE_MEDIA media, String title, String content, String imageUrl, String targetUrl, int callbackType, String callbackId) {
        // These assignments overwrite any content stored by setShareContent. The callback id goes
        // into the static WebUtils.callbackMethod.
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.callbackType = callbackType;
        WebUtils.callbackMethod = callbackId;

        // The constructor is private and used only in getInstance, so this returns this same
        // object.
        ShareManager shareManager = ShareManager.getInstance(appContext);
        // The media's string form is compared ignoring case. Both WEIXIN forms create the same
        // component, both QQ forms do likewise, and SINA only sets the key. Any other value, such
        // as COPY, returns without sharing and without closing an open sheet.
        if ("WEIXIN".equalsIgnoreCase(media.toString())) {
            shareManager.initWechat(appContext.getResources().getString(R.string.WX_APP_ID), appContext.getResources().getString(R.string.WX_AppSecret));
        } else if ("WEIXIN_TIMELINE".equalsIgnoreCase(media.toString())) {
            shareManager.initWechat(appContext.getResources().getString(R.string.WX_APP_ID), appContext.getResources().getString(R.string.WX_AppSecret));
        } else if ("QQ".equalsIgnoreCase(media.toString())) {
            shareManager.initQq(appContext.getResources().getString(R.string.QQ_APP_ID), appContext.getResources().getString(R.string.QQ_AppSecret));
        } else if ("qzone".equalsIgnoreCase(media.toString())) {
            shareManager.initQq(appContext.getResources().getString(R.string.QQ_APP_ID), appContext.getResources().getString(R.string.QQ_AppSecret));
        } else if ("sina".equalsIgnoreCase(media.toString())) {
            shareManager.setSinaAppKey(appContext.getResources().getString(R.string.SINA_APP_KEY));
        } else {
            return;
        }
        shareManager.shareTo(media);
    }


    /**
     * 分享到微信好友
     */
    public void shareWeixin(Context context, String title, String content, String imagePath, String url, int callbackType) {
        if (wechat != null) {
            wechat.shareWX(title, content, imagePath, url, callbackType);
        }
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareWeixinTimeline(Context context, String title, String content, String imagePath, String url, int callbackType) {
        if (wechat != null) {
            wechat.shareWXTimeline(title, content, imagePath, url, callbackType);
        }
    }

    /**
     * 分享到QQ好友
     */
    public void shareQq(Context context, String title, String content, String imagePath, String url, int callbackType) {
        tencent.qqShare((Activity) context, url, imagePath, title, content, callbackType);
    }

    /**
     * 分享到QQ空间
     */
    public void shareQzone(Context context, String title, String content, String imagePath, String url, int callbackType) {
        tencent.qqShareTOZone((Activity) context, url, imagePath, title, content, callbackType);
    }

    /**
     * 分享多张图+文字到朋友圈
     */
    public static void shareImagesToWeixinTimeline(Context context, String content, List<String> pathList) {
        // 首先先设定微信所在的包名和将要打开的Activity
        Intent intent = new Intent();
        // The explicit component sends the intent straight to that app's timeline screen instead
        // of through a chooser; startActivity throws ActivityNotFoundException if no such activity
        // is installed.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        // 接着设定Intent
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ArrayList<Uri> imageUris = new ArrayList<>();
        // Paths of files that do not exist are dropped; if none remain, a toast is shown and
        // nothing is sent.
        for (String imagePath : pathList) {
            File file = new File(imagePath);
            if (file.exists())
                imageUris.add(Uri.fromFile(file));
        }
        if (imageUris.size() == 0) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUris);
        // The text goes in the extra named Kdescription, not in EXTRA_TEXT.
        intent.putExtra("Kdescription", content);
        context.startActivity(intent);
    }

    public static void downloadAndShare(final Context context, final ShareItem shareItem) {
        // The image is saved under the external storage directory, in a folder named after the
        // package plus saveImage, with a fixed file name.
        String savePath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + "/saveImage/";
        FileUtils.download(shareItem.imageurl, savePath, "shareImae.png", new FileUtils.DownloadCallback() {
            @Override
            public void getDownPath(final String downloadedPath) {
                // The result is moved onto the main thread before the toast and the share, which
                // both touch the UI.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed download a toast is shown, but the share still runs with the
                        // original imageurl; callback type 1 is passed to WebUtils.share.
                        if (!TextUtils.isEmpty(downloadedPath)) {
                            shareItem.imageurl = downloadedPath;
                        } else {
                            AndroidUtils.showToast(context, "图片地址有误，请重新尝试！");
                        }
                        WebUtils.share(context, shareItem, 1);
                    }
                });
            }

            @Override
            public void onDownPath(List<String> list) {
            }
        });
    }

    public static void shareFromJson(String data, final ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();
        try {
            Gson gson = new Gson();
            final ShareItem shareItem = gson.fromJson(data, ShareItem.class);
            // The screenshot path replaces whatever imageurl the JSON held; an empty path gives a
            // toast and no share.
            String screenshotPath = AndroidUtils.saveViewScreenshot(viewGroup, context);
            if (!screenshotPath.equals("")) {
                shareItem.imageurl = screenshotPath;
                // The dispatch runs later on the main thread, so exceptions thrown inside it are
                // not caught by the surrounding try.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A platform that matches no SHARE_MEDIA string, ignoring case, shares
                        // nothing; an empty platform falls back to WebUtils.share with type 2.
                        // Example: "qq" matches the constant whose string is QQ and goes through
                        // shareWithConfig with callbackType 2.
                        if (!TextUtils.isEmpty(shareItem.platform)) {
                            for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
                                if (media.toString().equalsIgnoreCase(shareItem.platform)) {
                                    getInstance(context).shareWithConfig(media, shareItem.title, shareItem.content, shareItem.imageurl, shareItem.targetUrl, 2, shareItem.callbackMethod);
                                    break;
                                }
                            }
                        } else {
                            WebUtils.share(context, shareItem, 2);
                        }
                    }
                });
            } else {
                AndroidUtils.showToast(context, "获取图片失败，请重新尝试！");
            }
        } catch (Exception e) {
            // Malformed JSON, or any other exception thrown before the post, shows a single
            // format-error toast.
            AndroidUtils.showToast(context, "分享数据格式错误！");
        }
    }

}
