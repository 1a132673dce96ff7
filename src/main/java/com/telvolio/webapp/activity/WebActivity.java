/*
 * Main web screen. It applies window styling from `appConfig`: fullscreen when a nav bar alpha is
 * configured, otherwise a coloured status bar chosen by API level. It then picks the matching
 * layout, loads the URL from the extras and sets up an optional nav bar. Page callbacks toggle the
 * progress dialog, the error view and the fallback title. A long press on an image opens a bottom
 * sheet offering to save the image or read a QR code from it. Saving goes from the
 * `FileUtils.download` callback through `imageSaveHandler` into MediaStore and a media-scan
 * broadcast. Back navigation walks the browser history first, then leaves through
 * `finishOrReturnToMain`.
 */
package com.telvolio.webapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.share.ActivityCollector;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.FileUtils;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;
import java.util.List;

public class WebActivity extends BaseActivity implements View.OnLongClickListener, X5BrowserClientListener {
    private X5Browser browser;
    private ViewStub errorViewStub;
    private View errorView;
    private String url;
    /**
     * The title passed in the extras; when it is empty, `pageReadyListener` shows the page title.
     */
    private String pageTitle;
    private RelativeLayout navLayout;
    private TextView titleView;
    private ImageView backButton;

    @Override
    public void initView() {
        super.initView();

        // `requestWindowFeature` has to run before any content view is set, which is why window
        // styling comes ahead of `setContentView`.
        if (AndroidUtils.hasValue(appConfig.navBarAlphaText)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out behind the status bar and the bar takes the
            // configured colour.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(appConfig.statusBarColorValue);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no `setStatusBarColor`, so the bar is made translucent and tinted through
            // the SystemBarHelper library.
            setTranslucentStatus(true);
            com.flyco.systembar.SystemBarHelper.tintStatusBar(this, appConfig.statusBarColorValue);
        }

        // Uses the same condition as the window branch above, so the fullscreen window always gets
        // the fullscreen layout.
        if (AndroidUtils.hasValue(appConfig.navBarAlphaText)) {
            setContentView(R.layout.activity_web_full);
        } else {
            setContentView(R.layout.activity_web);
        }

        browser = findViewById(R.id.browser);
        browser.setVideoFullView(findViewById(R.id.frameLayout));
        navLayout = findViewById(R.id.navLayout);
        errorViewStub = findViewById(R.id.vsErrorLayout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
        }

        if (!appConfig.navEnabled) {
            navLayout.setVisibility(View.GONE);
        } else {
            titleView = findViewById(R.id.navTitle);
            // Parsed as a float in scaled pixels, so "18" gives 18sp text. A non-numeric value
            // throws NumberFormatException.
            float titleSize = Float.parseFloat(appConfig.titleTextSize);
            titleView.setTextSize(titleSize);
            navLayout.setBackgroundColor(appConfig.navColorValue);
            if (AndroidUtils.hasValue(appConfig.navBarAlphaText)) {
                // Drawable alpha runs from 0 to 255, so "128" makes the nav bar background about
                // half transparent.
                navLayout.getBackground().setAlpha(Integer.parseInt(appConfig.navBarAlphaText));
            }
            // No extras means a null title, which leaves the view empty until the page title
            // arrives.
            pageTitle = extras == null ? null : extras.getString("titleText");
            titleView.setText(pageTitle);
            backButton = findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getDrawableId(this, appConfig.navBackIcon));
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }
        browser.setOnLongClickListener(this);
        browser.loadUrl(url);
        browser.setBrowserLisetner(this);
    }

    private void showErrorView() {
        if (errorView == null) {
            errorView = errorViewStub.inflate();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the nav bar back arrow is handled; it skips browser history and leaves the screen
        // directly.
        switch (view.getId()) {
            case R.id.ivBack:
                finishOrReturnToMain();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        // The hardware back key first steps back through pages and leaves only when no history is
        // left.
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            finishOrReturnToMain();
        }
    }

    // Opens the main screen first when this is the only activity left
    private void finishOrReturnToMain() {
        // A count of 1 means this is the last tracked activity, so the main screen is started
        // before finishing. A count such as 3 simply finishes.
        int activityCount = ActivityCollector.getInstance().getActivityCount();
        if (activityCount == 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (activityCount > 1 || activityCount == 0) {
            finish();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // For IMAGE_TYPE hits, `getExtra()` holds the image URL. Returning false leaves the long
        // press unconsumed.
        WebView.HitTestResult hitTestResult = this.browser.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            final String imageUrl = hitTestResult.getExtra();
            showLongClickMenu(imageUrl);
        }
        return false;
    }

    /**
     * Reassigned on every menu; the button handlers dismiss the dialog through this field.
     */
    private BottomSheetDialog bottomSheetDialog;

    private void showLongClickMenu(String imageUrl) {
        bottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.longclick_dialog, null);
        bottomSheetDialog.setContentView(view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `getDownPath` reports the saved file's path. It is forwarded as a Message so the
                // gallery insert runs on `imageSaveHandler`'s thread.
                FileUtils.download(WebActivity.this, imageUrl, new FileUtils.DownloadCallback() {
                    @Override
                    public void onDownPath(List<String> paths) {
                    }

                    @Override
                    public void getDownPath(String path) {
                        AndroidUtils.showToast(WebActivity.this, "图片路径：" + path);
                        Message message = Message.obtain();
                        message.obj = path;
                        imageSaveHandler.sendMessage(message);
                    }
                });
                bottomSheetDialog.dismiss();
            }
        });

        // The QR row is only hidden when disabled; its click listener is still attached below.
        if (!appConfig.qrcodeEnabled) {
            view.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }

        view.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCodeComponent.image(WebActivity.this, imageUrl);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Forces the sheet fully open on show so that all rows are visible without
                // dragging.
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    // Adds the downloaded image to the gallery and asks the media scanner to pick it up
    Handler imageSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            // The file name is the last path segment, so "dir/img.png" yields "img.png".
            String[] split = path.split("/");
            String name = split[split.length - 1];
            try {
                // A missing file only prints the stack trace; the scan broadcast below is still
                // sent.
                MediaStore.Images.Media.insertImage(getContentResolver(), path, name, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The broadcast tells the media scanner to index the file at its own path.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }
    };

    @Override
    public void pageBeforeStartListeners(X5Browser view, String url) {

    }

    @Override
    public void pageErrorListener(X5Browser browser, String pageUrl, int errorCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        showErrorView();
    }

    @Override
    public void pageReadyListener(X5Browser browser, String pageUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The error view is hidden only if it was inflated and the browser is on screen.
        if (browser.isShown() && errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(pageTitle)){
            String title = browser.getTitle();
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void pageStartedListener(X5Browser browser, String pageUrl, Bitmap icon) {
        // Checked at each page start. With no network, a toast and the error view appear instead
        // of the progress dialog.
        if (AndroidUtils.getNetworkType(this) == NetworkUtils.NONE) {
            AndroidUtils.showToast(this, "暂无网络");
            showErrorView();
        } else {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }
}
