package com.telvolio.webapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.NavMenuConfig;

/**
 * Base of the tab page and the drawer menu. It keeps the config and the host context, and receives
 * the page's JS callbacks; the float alpha callbacks are turned into 0-255 text here.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, WebViewJavaScripteCallback {
    protected AppConfig mAppConfig;
    /** The host activity. */
    protected Context context;
    /** Null unless the loading animation is enabled. */
    protected LoadingDialog loadingView;
    /** Set by the subclass in onCreateView. */
    protected View mRootView;
    protected NavMenuConfig mNavMenuConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mAppConfig = AppConfig.getInstance(context.getApplicationContext());
        // The dialog is built on the activity context. It is null when loading is disabled, so
        // users must check it.
        loadingView = mAppConfig.loadingEnabled ? new LoadingDialog(context) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs before initTitle, both once the activity exists.
        initData();
        initTitle();
    }

    /**
     * True when pages use the system WebView, false for the X5 engine (webType "1").
     */
    protected boolean isLocalWebview() {
        // Any value other than "1", including null, selects the system WebView.
        return !"1".equals(mAppConfig.webType);
    }

    /**
     * Sets the title bar; called once the host activity is created.
     */
    protected void initTitle() {
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void initView(View view);

    @Override
    public void onClick(View v) {
    }

    /**
     * Alpha 0-1 from JS, passed on as 0-255.
     */
    @Override
    public void onJsNavBarAlpha(float alpha, String tag) {
        // 0.5 becomes round(127.5) = "128". Values outside 0-1 are not clamped: 1.2 gives "306".
        onJsNavBarAlpha(String.valueOf(Math.round(alpha * 255)), tag);
    }

    /**
     * Alpha 0-1 from JS, passed on as 0-255.
     */
    @Override
    public void onJsTabbarAlpha(float alpha, String tag) {
        // Same conversion: 0.25 becomes "64".
        onJsTabbarAlpha(String.valueOf(Math.round(alpha * 255)), tag);
    }
}
