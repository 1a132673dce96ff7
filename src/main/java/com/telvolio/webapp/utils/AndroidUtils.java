/*
 * Static helpers called by the web bridge and the screens: text and number parsing, URL pattern
 * matching, device, package and network queries, file URIs and screenshots, and screen and sound
 * settings. The class keeps no state of its own. It reads only AppConfig.webType and
 * AppPaths.downloadDir. Most methods wrap their platform calls in try/catch, print the stack trace
 * and answer "", 0, false, null or an empty list, so callers test those values rather than
 * catching exceptions. getFileUri and installApk build content URIs from the same authority. The
 * two brightness setters parse their input through isNumeric, toFloat and brightness.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.PhoneInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Device, package, screen and text helpers. Several run on the JavaBridge thread, so each one
 * catches its own errors and answers a neutral value instead.
 */
public final class AndroidUtils {

    /**
     * No instances; every member is static.
     */
    private AndroidUtils() {
    }

    /** The FileProvider declared in the manifest. */
    private static String providerAuthority(Context context) {
        // The authority follows the package name, so it changes with the applicationId.
        // FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
        // authority covers the file.
        return context.getPackageName() + ".droidninja.filepicker.provider";
    }

    // region text and numbers

    /** Shows a short toast on the main thread; callable from any thread. */
    public static void showToast(Context context, final String msg) {
        // A null context or an empty message is dropped without any toast.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The Runnable may run later on the main handler, so it holds the application context
        // rather than a possibly finishing activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A Toast needs a looper thread. On the main thread it shows at once; from the bridge
        // thread it is posted and shows after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            HandlerUtils.getMainHandler().post(show);
        }
    }

    /**
     * True for any non-empty string, whitespace-only ones included.
     */
    public static boolean hasValue(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * An alpha 0–1 as a 0–255 value: "0.5" gives "127". Empty, invalid, negative and opaque (≥ 1)
     * values give "", which callers read as "not transparent".
     */
    public static String toAlphaValue(String alpha) {
        if (TextUtils.isEmpty(alpha)) {
            return "";
        }
        try {
            float a = Float.parseFloat(alpha.trim());
            // "NaN" parses without an exception and fails every comparison, so it needs its own
            // test to reach "".
            if (Float.isNaN(a) || a < 0 || a >= 1) {
                return "";
            }
            // The cast truncates, so 0.999 gives 254 and the result stays within the 0–254 range
            // that isValidAlpha(String) accepts.
            return String.valueOf((int) (a * 255));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A whole number 0–254, i.e. a transparent 0–255 alpha. */
    public static boolean isValidAlpha(String alpha) {
        if (TextUtils.isEmpty(alpha)) {
            return false;
        }
        try {
            // parseInt rejects decimals, so "127.5" is invalid here even though it is numeric.
            int a = Integer.parseInt(alpha.trim());
            return a >= 0 && a < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** An alpha 0–1. */
    public static boolean isValidAlpha(float alpha) {
        // Unlike toAlphaValue, 1 counts as valid here.
        return alpha >= 0 && alpha <= 1;
    }

    /** The number in s, or 0 when it holds none. */
    public static float toFloat(String s) {
        try {
            // A null s throws NullPointerException, which is caught and gives 0. parseFloat also
            // takes forms that isNumeric rejects, such as "1e3" giving 1000.
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static boolean isNumeric(String s) {
        // Accepts an optional sign with digits and an optional fraction ("12", "12.", "-3.5") or a
        // leading-dot fraction (".5"). Exponents and separators are rejected, and surrounding
        // whitespace is trimmed first.
        return s != null && s.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }

    /**
     * Whether url matches a configured page address: with '*' as a wildcard the whole URL must
     * match, otherwise the URL must start with the pattern.
     */
    public static boolean matchUrl(String pattern, String url) {
        if (TextUtils.isEmpty(pattern) || url == null) {
            return false;
        }
        try {
            if (pattern.contains("*")) {
                StringBuilder regex = new StringBuilder();
                for (String part : pattern.split("\\*", -1)) {
                    if (regex.length() > 0) {
                        regex.append(".*");
                    }
                    if (!part.isEmpty()) {
                        regex.append(Pattern.quote(part));
                    }
                }
                return Pattern.compile(regex.toString()).matcher(url).matches();
            }
            return url.startsWith(pattern);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the whole asset as UTF-8. A missing or unreadable asset gives "", the same as an empty
     * one.
     */
    public static String readAssetText(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closing in finally releases the asset stream even when reading fails midway.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // A null text is copied as an empty clip under the label "text".
                cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region browser and network

    /** True for the system WebView, false for the X5 one (config webType "1"). */
    public static boolean isLocalBrowser(Context context) {
        try {
            // Any webType other than "1", null included, selects the system WebView, and so does a
            // failure to load the config.
            return !"1".equals(AppConfig.getInstance(context).webType);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /** 0 without network; otherwise the kind from NetworkUtils (1 wifi … 5 unknown). */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * The connected Wi-Fi name as a JS string literal: Android's quoted name is kept, quoted, and
     * anything else (no Wi-Fi, a hex name) is quoted too, so "" means none.
     */
    public static String getWifiSsid(Context context) {
        String ssid = "";
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // "<unknown ssid>" is Android's placeholder when the name is not available, and it is
            // treated like no Wi-Fi.
            if (info != null && info.getSSID() != null && !"<unknown ssid>".equals(info.getSSID())) {
                ssid = info.getSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips the quotes Android puts around UTF-8 names: "Home" in quotes becomes Home before
        // it is quoted again below.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled. My"Net becomes "My\"Net".
        return "\"" + ssid.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    // endregion

    // region packages and device

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds positive results: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A manifest meta-data value. Integer answers 0 when the value is missing or not a number (a
     * text such as "appid=123" gives the number after '='); String answers the value as text.
     */
    public static <T> T getMetaDataValue(Context context, String key, Class<T> type) {
        // Stays null when the package lookup fails or the key is absent, and each type branch
        // below handles null.
        Object value = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                value = ai.metaData.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == Integer.class) {
            int number = 0;
            // The Bundle holds numeric meta-data as Integer. Other values are parsed from the text
            // after the last '=': in "appid=123", lastIndexOf gives 5 and "123" is parsed. Without
            // '=', lastIndexOf is -1 and the whole text is parsed.
            if (value instanceof Integer) {
                number = (Integer) value;
            } else if (value != null) {
                String s = value.toString();
                try {
                    number = Integer.parseInt(s.substring(s.lastIndexOf('=') + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
            // The Integer branch never answers null; the String branch below does when the key is
            // missing.
            return type.cast(number);
        }
        if (type == String.class) {
            return value == null ? null : type.cast(value.toString());
        }
        // Any other type is returned only when the stored value already is one, otherwise null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Flags 0 ask only for the basic fields that getVersionCode and getVersionName read. A failure
     * gives null, which both of them turn into 0 or "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // A missing package makes getPackageInfo throw, and any exception counts as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        try {
            // Null when the package is absent or has no launcher activity; then nothing is
            // started.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
            // Starting an activity from a non-activity context without NEW_TASK throws, so the
            // flag is added only in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The activities that open an http link. */
    public static List<ResolveInfo> getBrowserList(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list == null ? new ArrayList<ResolveInfo>() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> running = am.getRunningServices(Integer.MAX_VALUE);
            if (running != null) {
                for (ActivityManager.RunningServiceInfo info : running) {
                    // Only class names are compared, not packages. From Android 8,
                    // getRunningServices lists only the caller's own services.
                    if (info.service != null && service.getName().equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The IMEI when the phone permission allows it, else ANDROID_ID; "" when neither is known. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            // The permission is checked first, so getDeviceId is called only when it is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            // Android 10 and later refuse the IMEI to ordinary apps.
            id = null;
        }
        // ANDROID_ID is tried whenever the IMEI came back null or empty, including after the
        // exception above.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id == null ? "" : id;
    }

    public static PhoneInfoModel getPhoneInfo(Context context) {
        // Build fields are set first. If a later setter throws, the model returns with the
        // remaining fields unset rather than null.
        PhoneInfoModel info = new PhoneInfoModel();
        try {
            info.setBrand(Build.BRAND);
            info.setModel(Build.MODEL);
            info.setOsVersion(Build.VERSION.RELEASE);
            info.setSdkInt(Build.VERSION.SDK_INT);
            info.setDeviceId(getDeviceId(context));
            info.setVersionName(getVersionName(context));
            info.setVersionCode(getVersionCode(context));
            info.setNetType(getNetworkType(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    // endregion

    // region files

    /**
     * A URI the page's file upload can read: the media-store entry of the image (isImage) or
     * video when the file is indexed there, else a FileProvider URI (file:// before Android N).
     */
    public static Uri getFileUri(Context context, String path, boolean isImage) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        Uri table = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // Finds the row whose DATA column equals the absolute path and appends its _ID, for
            // example …/images/media/42. Only the first matching row is used.
            cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, String.valueOf(cursor.getLong(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Used when the file is not indexed or the query failed.
        return providerUri(context, file);
    }

    private static Uri providerUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, providerAuthority(context), file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }

    public static boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path) || path.lastIndexOf('.') < 0) {
            return false;
        }
        // Takes the text after the last dot, lowercased: "clip.MP4" gives "mp4", which MimeTypeMap
        // maps to "video/mp4".
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null && mime.startsWith("video/");
    }

    public static long getFolderSize(File dir) {
        // Sums file lengths recursively. A null or missing path gives 0, and a plain file gives
        // its own length.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles answers null for unreadable directories or on I/O errors, and such a directory
        // counts as 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Draws the view into a PNG in AppPaths.downloadDir (the cache folder when that is unset) and
     * returns its path, or "" on failure.
     */
    public static String saveViewScreenshot(ViewGroup view, Context context) {
        try {
            int w = view.getWidth();
            int h = view.getHeight();
            // Before layout the width and height are 0 and there is nothing to draw.
            if (w <= 0 || h <= 0) {
                return "";
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = TextUtils.isEmpty(AppPaths.downloadDir) ? context.getCacheDir() : new File(AppPaths.downloadDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return "";
            }
            // The millisecond timestamp gives each screenshot its own file name.
            File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing and recycling in finally frees the stream and the bitmap memory even
                // when compress throws.
                out.close();
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Opens the system installer for the APK (through the FileProvider from Android N). */
    public static void installApk(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is always set because the context may be an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, providerAuthority(context), apk);
                // The grant lets the installer read the content URI, which it could not open
                // otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region screen and sound

    /** The colour (e.g. "#RRGGBB") with its alpha replaced; transparent when it can't be parsed. */
    public static int getColorWithAlpha(String color, int alpha) {
        try {
            // Clamps to 0–255 (300 gives 255) and replaces the colour's own alpha: "#336699" with
            // 128 gives 0x80336699. An #AARRGGBB input loses its alpha to the mask.
            int a = Math.max(0, Math.min(255, alpha));
            return (a << 24) | (Color.parseColor(color) & 0x00FFFFFF);
        } catch (Exception e) {
            e.printStackTrace();
            return Color.TRANSPARENT;
        }
    }

    /** Dark status-bar icons and text (Android 6 and later). */
    public static void setStatusBarDarkText(Window window, boolean dark) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                // Reads the current flags and toggles only LIGHT_STATUS_BAR, which gives dark
                // icons, so other system UI flags are kept.
                int flags = decor.getSystemUiVisibility();
                if (dark) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getRingVolume(Context context) {
        return volume(context, AudioManager.STREAM_RING);
    }

    public static float getMusicVolume(Context context) {
        return volume(context, AudioManager.STREAM_MUSIC);
    }

    /** The stream's volume as 0–1. */
    private static float volume(Context context, int stream) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = am.getStreamMaxVolume(stream);
            // Ratio of the current level to the maximum, for example 7 of 15 gives about 0.47. A
            // maximum of 0 or less answers 0 instead of dividing by it.
            return max <= 0 ? 0f : (float) am.getStreamVolume(stream) / max;
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /** Brightness 0–255 for this activity's window only; call on the UI thread. */
    public static void setWindowBrightness(Activity activity, String value) {
        try {
            // Non-numeric input gives -1 and leaves the window unchanged.
            int level = brightness(value);
            if (level < 0) {
                return;
            }
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // The window attribute takes 0–1, so level 128 becomes about 0.50.
            lp.screenBrightness = level / 255f;
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** System brightness 0–255, switching off automatic brightness; needs WRITE_SETTINGS. */
    public static void setSystemBrightness(Context context, String value) {
        try {
            int level = brightness(value);
            if (level < 0) {
                return;
            }
            ContentResolver cr = context.getContentResolver();
            // Manual mode is written first so automatic brightness does not override the level.
            // Without WRITE_SETTINGS, putInt throws SecurityException, which the catch below
            // absorbs.
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The system brightness 0–255. */
    public static int getBrightness(Context context) {
        try {
            // Throws SettingNotFoundException when the setting is missing, and the answer is then
            // 0.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** value as a brightness 0–255, or -1 when it is no number. */
    private static int brightness(String value) {
        if (!isNumeric(value)) {
            return -1;
        }
        // Rounds, then clamps: "127.6" gives 128, "300" gives 255 and "-4" gives 0.
        return Math.max(0, Math.min(255, Math.round(toFloat(value))));
    }

    // endregion
}
