package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.telvolio.webapp.utils.AndroidUtils;

import java.util.List;

/**
 * Lists the installed browsers and opens the url in the chosen one. The url may be set after
 * show(), so it is read when a browser is chosen.
 */
public class BrowserListDialog extends DialogFragment {
    private String url;

    public BrowserListDialog() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final List<ResolveInfo> browsers = AndroidUtils.getBrowserList(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("选择浏览器");
        if (browsers == null || browsers.isEmpty()) {
            builder.setMessage("没有找到可用的浏览器").setPositiveButton("确定", null);
        } else {
            PackageManager pm = context.getPackageManager();
            CharSequence[] labels = new CharSequence[browsers.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = browsers.get(i).loadLabel(pm);
            }
            builder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUrl(context, browsers.get(which));
                }
            }).setNegativeButton("取消", null);
        }
        return builder.create();
    }

    private void openUrl(Context context, ResolveInfo browser) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(browser.activityInfo.packageName, browser.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AndroidUtils.showToast(context, "无法打开该浏览器");
        }
    }
}
