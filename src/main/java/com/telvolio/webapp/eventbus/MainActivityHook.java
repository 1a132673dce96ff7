package com.telvolio.webapp.eventbus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibrationEffect;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.gson.JsonObject;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.service.DownloadFileExcutorService;
import com.telvolio.webapp.share.ShareManager;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.ContentObserverUtils;
import com.telvolio.webapp.utils.HandlerUtils;
import com.telvolio.webapp.utils.WebUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主界面的事件总线订阅者 (唯一的订阅者). 处理菜单、侧滑菜单、JS 桥发出的事件和版本更新检查,
 * 页面相关的操作交给当前页面 (WebFragment / {@link WebFragmentHook}).
 */
public class MainActivityHook {

    /** 下载文件需要的存储权限 (Android 10 以下) */
    private static final int REQUEST_STORAGE_PERMISSION = 150;

    /** 每个进程只检查一次更新 */
    private static boolean updateChecked;

    private MainActivity activity;
    /** 下载地址 -> 等待结果的页面回调 */
    private final Map<String, PendingDownload> downloadCallbacks = new HashMap<>();
    /** 等待存储权限的下载 */
    private final List<Intent> pendingDownloads = new ArrayList<>();
    private Call<JsonObject> updateCall;
    private ConfirmDialog updateDialog;

    private static class PendingDownload {
        final String callback;
        final WeakReference<WebFragment> page;

        PendingDownload(String callback, WebFragment page) {
            this.callback = callback;
            this.page = new WeakReference<>(page);
        }
    }

    public void onCreateActivity(MainActivity activity) {
        this.activity = activity;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestory() {
        EventBus.getDefault().unregister(this);
        if (updateCall != null) {
            updateCall.cancel();
            updateCall = null;
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        downloadCallbacks.clear();
        pendingDownloads.clear();
        activity = null;
    }

    /** 主界面没有需要本 hook 处理的 Activity 结果 (定位设置的结果由 {@link WebFragmentHook} 处理) */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** 返回 true 表示已处理 */
    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            return false;
        }
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        List<Intent> downloads = new ArrayList<>(pendingDownloads);
        pendingDownloads.clear();
        for (Intent intent : downloads) {
            if (granted) {
                activity.startService(intent);
            } else {
                // 没有权限: 告诉页面下载失败
                ArrayList<String> urls = intent.getStringArrayListExtra("urls");
                if (urls != null) {
                    for (String url : urls) answerDownload(url, 0);
                }
            }
        }
        if (!granted) {
            AndroidUtils.showToast(activity, "没有存储权限，无法下载文件");
        }
        return true;
    }

    private WebFragment currentPage() {
        return activity == null ? null : activity.getWebFragment();
    }

    /**
     * 菜单、侧滑菜单发出的字符串事件: 功能名、网址、tel/sms/mailto、JS 或功能代码
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        if (activity == null || TextUtils.isEmpty(action)) return;
        if ("qrzxing".equals(action)) {
            WebUtils.openQRCodeScanner(activity, null);
            return;
        }
        WebFragment page = currentPage();
        if (page == null) return;
        switch (action) {
            case "share":
                page.getFunction("0");
                return;
            case "clearCache":
                WebUtils.clearWebCache(activity, page.getBrowser());
                return;
            case "goForward":
                page.getFunction("5");
                return;
            case "goBack":
                page.getFunction("6");
                return;
            case "reload":
                page.getFunction("7");
                return;
        }
        String lower = action.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http")) {
            page.loadUrl(action);
            activity.closeLeftMenu();
        } else if (lower.startsWith("tel:") || lower.startsWith("sms") || lower.startsWith("mailto:")) {
            page.postJS("window.location.href = '" + action + "'");
        } else if (action.startsWith("BSL.") || action.startsWith("javascript:")) {
            page.postJS("javascript:(!function(){" + action + "}())");
        } else if (Pattern.matches("\\d+", action)) {
            page.getFunction(action);
        }
    }

    /** JS 桥和下载服务发出的事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        if (activity == null || message == null || message.flag1 == null) return;
        switch (message.flag1) {
            case "shareImage":
                if (message.getObject() instanceof ShareItem) {
                    ShareManager.downloadAndShare(activity, (ShareItem) message.getObject());
                }
                break;
            case "shareCutImage":
                if (message.getMapData() != null) {
                    shareCutImage(message.getMapData().get("data"));
                }
                break;
            case "get_location": {
                WebFragmentHook hook = WebFragmentHook.of(currentPage());
                if (hook != null) {
                    hook.startLocation(message.flage2, (String) message.getObject());
                }
                break;
            }
            case "get_location_cancel": {
                WebFragmentHook hook = WebFragmentHook.of(currentPage());
                if (hook != null) {
                    hook.stopLocation();
                }
                break;
            }
            case "download_file":
            case "download_file_path":
                startDownload(message.getMapData());
                break;
            case "js_download":
                if (message.getObject() != null) {
                    answerDownload(message.getObject().toString(), message.flage2);
                }
                break;
            case "showImages":
                WebFragmentHook.openImages(activity, message.getArgs(), castList(message.getObject()), 0, message.flage2);
                break;
            case "screenshort":
                controlScreenshotListener(message.flage2 == 1, (String) message.getObject());
                break;
            case "vibrator":
                vibrate();
                break;
        }
    }

    /** 页面首次加载后检查更新 (每个进程一次) */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckUpdate event) {
        if (updateChecked || activity == null) return;
        AppConfig config = AppConfig.getInstance(activity);
        String url = !TextUtils.isEmpty(config.apiUpdata2) ? config.apiUpdata2 : config.apiUpdata;
        if (TextUtils.isEmpty(url) || MainApplication.getServerAPI() == null) return;
        updateChecked = true;
        updateCall = MainApplication.getServerAPI().checkUpdate(url, AndroidUtils.getVersionCode(activity));
        updateCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                updateCall = null;
                if (response.isSuccessful() && response.body() != null) {
                    showUpdate(response.body());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                updateCall = null;
                t.printStackTrace();
            }
        });
    }

    private void showUpdate(JsonObject info) {
        if (activity == null || activity.isFinishing()) return;
        try {
            int versionCode = info.get("versionCode").getAsInt();
            final String apkUrl = info.has("url") ? info.get("url").getAsString() : null;
            if (versionCode <= AndroidUtils.getVersionCode(activity) || TextUtils.isEmpty(apkUrl)) return;
            String versionName = info.has("versionName") ? info.get("versionName").getAsString() : "";
            String content = info.has("content") ? info.get("content").getAsString() : "";
            String message = "发现新版本 " + versionName + (TextUtils.isEmpty(content) ? "" : "\n" + content);
            updateDialog = new ConfirmDialog(activity, message, "取消", "立即更新", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateDialog != null) updateDialog.dismiss();
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(apkUrl);
                    Intent intent = new Intent(activity, DownloadFileExcutorService.class);
                    intent.putExtra("type", 1);
                    intent.putStringArrayListExtra("urls", urls);
                    startDownloadService(intent);
                }
            });
            updateDialog.show();
        } catch (RuntimeException e) {
            // 应答格式不对时不提示更新
            e.printStackTrace();
        }
    }

    /** download_file: {data, callback, type "1"}; download_file_path: 另有 path (相对外部存储) */
    private void startDownload(Map<String, String> data) {
        if (data == null || TextUtils.isEmpty(data.get("data"))) return;
        String url = data.get("data");
        if (!TextUtils.isEmpty(data.get("callback"))) {
            downloadCallbacks.put(url, new PendingDownload(data.get("callback"), currentPage()));
        }
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        Intent intent = new Intent(activity, DownloadFileExcutorService.class);
        intent.putStringArrayListExtra("urls", urls);
        if ("2".equals(data.get("type"))) {
            intent.putExtra("type", 2);
            intent.putExtra("path", data.get("path"));
        } else {
            intent.putExtra("type", 1);
        }
        startDownloadService(intent);
    }

    /** 下载服务写外部存储, Android 10 以下先确认存储权限 */
    private void startDownloadService(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingDownloads.add(intent);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
            return;
        }
        activity.startService(intent);
    }

    /** 把下载结果 (1 成功, 0 失败) 交给发起下载的页面回调 */
    private void answerDownload(String url, int status) {
        PendingDownload pending = downloadCallbacks.remove(url);
        if (pending == null || activity == null) return;
        WebFragment page = pending.page.get();
        if (page == null || page.getBrowser() == null) {
            page = currentPage();
        }
        if (page == null) return;
        String js = JavaScriptUtils.geneciCallbackFunction(pending.callback, String.valueOf(status));
        JavaScriptUtils.postJsInWebView(activity, page.getBrowser(), js);
    }

    /** JS 截图 (base64) 存为 PNG 后分享 */
    private void shareCutImage(final String base64) {
        if (TextUtils.isEmpty(base64)) return;
        final Context context = activity;
        WebFragment page = currentPage();
        final String pageUrl = page == null ? "" : page.getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    String data = base64;
                    int comma = data.indexOf(',');
                    if (data.startsWith("data:") && comma > 0) {
                        data = data.substring(comma + 1);   // 去掉 data:image/png;base64,
                    }
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    File dir = new File(TextUtils.isEmpty(AppPaths.downloadDir)
                            ? context.getCacheDir().getAbsolutePath() : AppPaths.downloadDir);
                    dir.mkdirs();
                    File file = new File(dir, "cut_image_" + System.currentTimeMillis() + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    path = file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String imagePath = path;
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (imagePath == null) {
                            AndroidUtils.showToast(context, "图片数据有误，请重新尝试！");
                            return;
                        }
                        ShareItem item = new ShareItem();
                        item.title = "";
                        item.content = "";
                        item.imageurl = imagePath;
                        item.targetUrl = pageUrl;
                        WebUtils.share(context, item, 2);
                    }
                });
            }
        }).start();
    }

    /** JS 截屏监听: 打开时注册相册监听并记住回调, 关闭时注销 */
    private void controlScreenshotListener(boolean on, String callback) {
        if (activity.contentObserver != null) {
            ContentObserverUtils.unregister(activity.getContentResolver(), activity.contentObserver);
            activity.contentObserver = null;
        }
        activity.startScreenshort = on;
        if (on) {
            activity.contentObserver = ContentObserverUtils.register(activity, callback);
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(300);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object object) {
        return object instanceof List ? (List<String>) object : null;
    }
}
