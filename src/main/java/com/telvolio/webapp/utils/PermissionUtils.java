package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * The storage permission needed to save files to shared storage.
 */
public final class PermissionUtils {

    /** Marks that storage was asked for before, to tell "refused for good" from the first run. */
    private static final String ASKED_KEY = "permission_storage_key";

    private PermissionUtils() {
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted. Otherwise asks for it with code; when
     * it was refused for good and settingsDialog is set, offers the app's settings screen instead,
     * opened for result settingsCode. The caller acts again after the grant.
     */
    public static boolean checkPermission(final Activity activity, boolean settingsDialog, int code,
                                          final int settingsCode) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Only WRITE is checked. It alone decides the return value.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // An empty value means storage has never been asked for on this install.
        String asked = (String) PreferenceUtils.get(activity, ASKED_KEY, "");
        // The rationale flag is false both on the first request and after "don't ask again". The
        // stored marker tells the two apart, so the settings dialog appears only in the second
        // case.
        if (settingsDialog && !TextUtils.isEmpty(asked)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage("需要您开启存储权限!")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, settingsCode);
                        }
                    }).create().show();
        } else {
            // The marker is written before the first request, so a later refusal reads as "asked
            // before".
            if (TextUtils.isEmpty(asked)) {
                PreferenceUtils.put(activity, ASKED_KEY, "1");
            }
            // READ is requested alongside WRITE in the same request.
            ActivityCompat.requestPermissions(activity, new String[]{permission,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, code);
        }
        // Both paths return false. The caller must act again from the permission result or the
        // settings-screen result.
        return false;
    }
}
