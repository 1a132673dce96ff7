package com.telvolio.webapp.component.qq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.WebUtils;

import java.io.File;

/**
 * QQ and Qzone sharing: a send intent to the QQ (or Qzone) app, started for result with QQ's
 * request codes 10103 / 10104 so that MainActivity hands the return to {@link #handleShareResult}.
 */
public class TencentComponent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";
    /**
     * MainActivity routes results to handleShareResult by these codes; changing them breaks the
     * share callback.
     */
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    /** appId is QQ's id of this app; the send intent needs neither it nor the context. */
    public TencentComponent(Context context, String appId) {
    }

    /**
     * Shares to a QQ friend.
     *
     * @param type 0 link, 1 image, 2 screenshot; the image goes along whenever it is a local file
     */
    public void qqShare(Activity activity, String url, String imagePath, String title, String content, int type) {
        share(activity, QQ_PACKAGE, REQUEST_QQ_SHARE, url, imagePath, title, content, "您还没有安装QQ");
    }

    /** Shares to Qzone, through the Qzone app when installed, else through QQ. */
    public void qqShareTOZone(Activity activity, String url, String imagePath, String title, String content, int type) {
        // Without the Qzone app, QQ gets the share, but the request code stays 10104.
        String pkg = AndroidUtils.isAppInstalled(activity, QZONE_PACKAGE) ? QZONE_PACKAGE : QQ_PACKAGE;
        share(activity, pkg, REQUEST_QZONE_SHARE, url, imagePath, title, content, "您还没有安装QQ");
    }

    /**
     * Starts, for result, a send intent to the app {@code pkg} with title, content and link as text
     * and the image when it is a local file; also used by WeiboComponent.
     *
     * @return false, after toasting {@code missingToast}, when the app is not installed or takes no send
     */
    public static boolean share(Activity activity, String pkg, int requestCode, String url, String imagePath,
                                String title, String content, String missingToast) {
        if (!AndroidUtils.isAppInstalled(activity, pkg)) {
            AndroidUtils.showToast(activity, missingToast);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined by newlines. For example, title "A", no content and url "u"
        // give "A\nu".
        for (String part : new String[]{title, content, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) text.append('\n');
                text.append(part);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Only an existing local file is attached; a remote image URL is dropped and the share
        // goes as plain text.
        Uri uri = !TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()
                ? AndroidUtils.getFileUri(activity, imagePath, true) : null;
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            // The receiving app needs the read grant to open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // An installed app may still have no send activity, which throws here.
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            AndroidUtils.showToast(activity, missingToast);
            return false;
        }
    }

    /**
     * The return from a QQ or Qzone share: the page's share callback gets "1" when the app
     * answered RESULT_OK, else "0". QQ login (11101) answers through the sign-in stand-in, which
     * starts no activity, so nothing comes back for it.
     */
    public static void handleShareResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // MainActivity passes every result here; only QQ and Qzone share returns are handled.
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return;
        }
        // Without a page callback or MainActivity's web view, there is nothing to answer.
        if (TextUtils.isEmpty(WebUtils.callbackMethod) || !(activity instanceof MainActivity)) {
            return;
        }
        // QQ answers the page with "1"/"0", unlike Weibo's 0/1/2 codes.
        String code = resultCode == Activity.RESULT_OK ? "1" : "0";
        String js = JavaScriptUtils.geneciCallbackFunction(WebUtils.callbackMethod, code);
        JavaScriptUtils.postJsInWebView(activity, ((MainActivity) activity).getWebFragment().getBrowser(), js);
    }
}
