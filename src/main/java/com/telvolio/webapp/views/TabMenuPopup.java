package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(backgroundColor);

        if (subItems != null) {
            for (int i = 0; i < subItems.size(); i++) {
                final LayoutItem item = subItems.get(i);
                if (i > 0) {
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.argb(0x22, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                    content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView text = new TextView(context);
                text.setText(item.getTitle());
                text.setTextColor(textColor);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setPadding((int) (4 * density), (int) (12 * density), (int) (4 * density), (int) (12 * density));
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        ((JsStateListener) context).menuItemClick(item);
                    }
                });
                content.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        setContentView(content);
        setWidth(tabCount > 0 ? screenWidth / tabCount : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(backgroundColor));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
