/*
 * Builds the sub-menu of a bottom tab through NavMenuPopup.fill, using the tab bar colors from
 * AppConfig and a width of one tab. Each item is a centered single line, cut with an ellipsis when
 * it is too long.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.List;

/**
 * 底部 tab (功能 "10") 的子菜单, 宽度为一个 tab 的宽度 (屏幕宽 / tab 数).
 * 点击条目交给 {@link JsStateListener#menuItemClick(LayoutItem)}.
 */
public class TabMenuPopup extends PopupWindow {

    public TabMenuPopup(final Context context, List<LayoutItem> subItems, int tabCount) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // These defaults stay in place if reading the config throws at any step, including on a
        // malformed color string.
        int textColor = Color.parseColor("#333333");
        int backgroundColor = Color.WHITE;
        try {
            AppConfig config = AppConfig.getInstance(context);
            if (!TextUtils.isEmpty(config.uiConfig.getTabConfig().getTextColor())) {
                textColor = Color.parseColor(config.uiConfig.getTabConfig().getTextColor());
            }
            if (!TextUtils.isEmpty(config.uiConfig.getTabConfig().getBackgroundColor())) {
                backgroundColor = Color.parseColor(config.uiConfig.getTabConfig().getBackgroundColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a 1080 px screen and 4 tabs, the menu is 270 px wide. A count of zero or less falls
        // back to wrapping the content, which also avoids dividing by zero.
        NavMenuPopup.fill(this, context, subItems, textColor, backgroundColor,
                tabCount > 0 ? screenWidth / tabCount : ViewGroup.LayoutParams.WRAP_CONTENT, new NavMenuPopup.ItemStyle() {
                    @Override
                    public void apply(TextView text, LayoutItem item) {
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        text.setGravity(Gravity.CENTER);
                        text.setSingleLine(true);
                        text.setEllipsize(TextUtils.TruncateAt.END);
                        // Narrow 4 dp side padding leaves most of the tab width for the title.
                        text.setPadding((int) (4 * density), (int) (12 * density), (int) (4 * density), (int) (12 * density));
                    }
                });
    }
}
