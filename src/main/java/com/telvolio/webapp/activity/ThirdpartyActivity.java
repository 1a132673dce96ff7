/*
 * Shows a web page in an X5Browser, with a bottom toolbar for back, forward, refresh and close,
 * and an optional top nav bar driven by `appConfig`. `initView` reads the target URL and optional
 * title from the intent extras, wires the buttons, loads the page and registers the activity for
 * page callbacks. Those callbacks manage the shared UI state. At page start they show the progress
 * dialog, or the error view when there is no network. When the page is ready they dismiss the
 * dialog, hide any error view, sync the enabled state of the previous and next buttons with the
 * browser history, and fill in the title if none was passed.
 */
package com.telvolio.webapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * Browser screen with back, forward, refresh and close buttons.
 */
public class ThirdpartyActivity extends BaseActivity implements X5BrowserClientListener,X5ChromeClientListener {
    private X5Browser browser;
    /**
     * Placeholder for the error layout; `errorView` stays null until `showErrorView` inflates it.
     */
    private ViewStub errorViewStub;
    private View errorView;

    /**
     * Stays null when the intent carries no extras; it is still passed to `loadBaseUrl`.
     */
    private String url;
    /**
     * Caller-supplied title. While it is empty, `pageReadyListener` shows the page's own title
     * instead.
     */
    private String titleText;
    private RelativeLayout navLayout;
    /**
     * Looked up only when the nav bar is enabled, so it is null otherwise; `pageReadyListener`
     * checks for that.
     */
    private TextView navTitle;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView refreshButton;
    private ImageView closeButton;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.thirdparty_activity_web);

        previousButton = findViewById(R.id.img_pre);
        nextButton = findViewById(R.id.img_next);
        refreshButton = findViewById(R.id.img_refresh);
        closeButton = findViewById(R.id.img_close);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        browser = findViewById(R.id.browser);
        browser.setVideoFullView(findViewById(R.id.frameLayout));
        navLayout = findViewById(R.id.navLayout);
        errorViewStub = findViewById(R.id.vsErrorLayout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
        }

        // With the nav bar disabled, `navTitle` and `backButton` are never assigned and remain
        // null.
        if (!appConfig.navEnabled) {
            navLayout.setVisibility(View.GONE);
        } else {
            navTitle = findViewById(R.id.navTitle);
            navLayout.setBackgroundColor(appConfig.navColorValue);
            if (extras != null) {
                titleText = extras.getString("titleText");
                if (!TextUtils.isEmpty(titleText)) {
                    navTitle.setText(titleText);
                }
            }
            backButton = findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getDrawableId(this, appConfig.navBackIcon));
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }

        browser.loadBaseUrl(url);
        browser.setBrowserLisetner(this);
        browser.setBrowserChromeClientListener(this);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and later calls reuse
     * it.
     */
    private void showErrorView() {
        if (errorView == null) {
            errorView = errorViewStub.inflate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both history buttons act only when the browser has an entry in that direction, so a
            // tap at either end does nothing.
            case R.id.img_pre:
                if (browser.canGoBack()) {
                    browser.goBack();
                    browser.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_next:
                if (browser.canGoForward()) {
                    browser.setVisibility(View.VISIBLE);
                    browser.goForward();
                }
                break;
            case R.id.img_refresh:
                browser.setVisibility(View.VISIBLE);
                browser.reload();
                break;
            case R.id.img_close:
                finish();
                break;
            // The nav bar back arrow closes the screen instead of stepping back through the
            // browser history.
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onPause() {
        // The browser is paused before `super.onPause()`, and the progress dialog is dismissed so
        // it does not stay up while the screen is in the background.
        if(browser!=null){
            browser.onPause();
        }
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog left over from a load that never reported back is cleared on return to the
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if(browser!=null){
            browser.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * The three empty callbacks exist only to satisfy the listener interfaces.
     */
    @Override
    public void pageProgressListener(X5Browser view, int newProgress) {

    }

    @Override
    public void receivedTitleListener(X5Browser view, String title) {

    }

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
        // The error view is hidden only if it was ever inflated and the browser itself is visible
        // on screen.
        if (browser.isShown() && errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        // The arrows are re-evaluated after every finished load. For example, on the first page
        // `canGoBack()` is false, so previous is disabled until a link is followed.
        if (this.browser.canGoBack()) {
            previousButton.setEnabled(true);
        } else {
            previousButton.setEnabled(false);
        }
        if (this.browser.canGoForward()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        // A title from the extras takes priority; the page title is used only when none was given.
        if (TextUtils.isEmpty(titleText)) {
            String title = browser.getTitle();
            if (navTitle != null) {
                navTitle.setText(title);
            }
        }
    }

    @Override
    public void pageStartedListener(X5Browser browser, String pageUrl, Bitmap icon) {
        // Checked at each page start. With no connection, a toast and the error view replace the
        // progress dialog.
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
