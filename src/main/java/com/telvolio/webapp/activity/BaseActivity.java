package com.telvolio.webapp.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.share.ActivityCollector;

/**
 * Base of the app's screens. onCreate sets the shared fields, registers the activity with
 * ActivityCollector and calls initView(), where subclasses set their layout.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected AppConfig appConfig;
    /** The same instance as appConfig. */
    protected AppConfig uiConfig;
    protected Activity activity;
    protected Context context;
    protected Gson gson;
    /** Null unless the loading animation is enabled. */
    protected LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance(getApplicationContext());
        uiConfig = appConfig;
        activity = this;
        context = this;
        gson = new Gson();
        // progressDialog stays null when loading is off, so subclasses must check it before use.
        if (appConfig.loadingEnabled) {
            progressDialog = new LoadingDialog(this);
        }
        // The activity is added here and removed in onDestroy. Subclasses must call super in both
        // so the collector holds only live activities.
        ActivityCollector.getInstance().add(this);
        // initView runs last, so every shared field above is already set when a subclass builds
        // its screen.
        initView();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Builds the screen. Runs at the end of onCreate; nothing is set as content view before it, so
     * window features may still be requested here.
     */
    public void initView() {
    }

    /**
     * Sets or clears the translucent status bar flag.
     */
    protected void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            // flags is a bit set. OR and AND-NOT touch only the translucent-status bit and keep
            // the other flags.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Editing params alone does not update the window; setAttributes applies them.
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
    }
}
