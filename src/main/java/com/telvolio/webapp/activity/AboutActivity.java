/*
 * Shows an about screen whose navigation bar and status bar follow the shared uiConfig, plus a
 * line with the app version name and inside version code. The back icon closes the screen.
 */
package com.telvolio.webapp.activity;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * 关于我们
 *
 */

public class AboutActivity extends BaseActivity {
    private TextView titleView;
    private String aboutTitle = "关于";
    private RelativeLayout navLayout;
    private ImageView backButton;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        titleView = findViewById(R.id.navTitle);
        navLayout = findViewById(R.id.navLayout);
        // Status-bar tinting happens only from API 19. With the nav bar disabled, the window is
        // forced to fit system windows and tinted with statusBarColorValue before the
        // navColorValue tint that follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!uiConfig.navEnabled) {
                com.flyco.systembar.SystemBarHelper.forceFitsSystemWindows(this);
                com.flyco.systembar.SystemBarHelper.tintStatusBar(this, uiConfig.statusBarColorValue);
            }
            //状态栏透明和间距处理
            com.flyco.systembar.SystemBarHelper.tintStatusBar(this, uiConfig.navColorValue);
        }
        // With the nav bar on, uiConfig.titleTextSize must be a numeric string, because
        // Float.parseFloat throws otherwise.
        if (!uiConfig.navEnabled) {
            navLayout.setVisibility(View.GONE);
        } else {
            //自定义顶部栏
            float textSize = Float.parseFloat(uiConfig.titleTextSize);
            titleView.setTextSize(textSize);
            navLayout.setBackgroundColor(uiConfig.navColorValue);
            titleView.setText(aboutTitle);
            backButton = findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getDrawableId(this, uiConfig.navBackIcon));
            backButton.setVisibility(View.VISIBLE);
            // The activity handles the click itself; onClick finishes the screen for ivBack.
            backButton.setOnClickListener(this);
        }

        TextView tv_version = findViewById(R.id.tv_code);
        String versionName = AndroidUtils.getVersionName(context);
        String versionCode = getResources().getString(R.string.inside_version_code);
        // The parts are joined with no separator; for example, name 1.2 and code 05 give "
        // V1.205".
        tv_version.setText(" V" + versionName + versionCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
