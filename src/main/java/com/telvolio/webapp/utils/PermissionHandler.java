package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.telvolio.webapp.browser.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions asked for by the page: one contact (10121), all contacts (10122), add a
 * contact (10125) and phone info (10131).
 */
public class PermissionHandler {

    /**
     * These are the only request codes handleResult answers. Results for any other code are left
     * to other handlers.
     */
    private static final int[] OWN_CODES = {10121, 10122, 10125, 10131};

    public PermissionHandler() {
    }

    /**
     * Calls listener.onGranted(code) on the UI thread when every permission is already granted;
     * otherwise asks for the missing ones, and the answer comes back through handleResult.
     */
    public void requestPermissions(final Activity activity, final String[] permissions,
                                   final PermissionListener listener, final int code) {
        // Checking and requesting run on the UI thread, so the call may come from any thread.
        // onGranted is also called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> missing = new ArrayList<>();
                // Only missing permissions are requested. Asking for A and B with A already
                // granted requests only B.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    if (listener != null) {
                        listener.onGranted(code);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
                }
            }
        });
    }

    /** Passes a permission result to listener; results of other request codes are ignored. */
    public void handleResult(int code, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (!isOwnCode(code) || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // A permission with no matching result counts as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result array, such as from an interrupted request, goes to onDenied even when
        // the denied list is empty.
        if (denied.isEmpty() && grantResults.length > 0) {
            listener.onGranted(code);
        } else {
            listener.onDenied(denied, code);
        }
    }

    /**
     * Tells that the permission for what was refused and offers the app's settings screen, opened
     * for result code, or without a result when code is -1.
     */
    public static void showDeniedDialog(final Context context, String what, final int code) {
        new AlertDialog.Builder(context)
                .setMessage("您拒绝了" + what + "权限，需要到设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // Only an Activity can start for a result. With code -1 the settings
                        // screen is started without one.
                        if (code != -1 && context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, code);
                        } else {
                            // Starting an activity from a context that is not an Activity requires
                            // a new task.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }
                }).create().show();
    }

    private static boolean isOwnCode(int code) {
        for (int own : OWN_CODES) {
            if (own == code) {
                return true;
            }
        }
        return false;
    }
}
