package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.ResourceUtils;

import java.util.List;

/**
 * 悬浮菜单: 一列图片按钮 (布局配置中的 menuItem, 图标为 btnImage).
 * 点击交给 {@link MainActivity#menuItemClick(FloatMenuItem)}.
 */
public class FloatMenuPopup extends PopupWindow {

    public FloatMenuPopup(final Context context, List<FloatMenuItem> items) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (44 * density);
        int margin = (int) (6 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        if (items != null) {
            for (final FloatMenuItem item : items) {
                ImageView button = new ImageView(context);
                int imageId = ResourceUtils.getDrawableId(context, item.getBtnImage());
                button.setImageResource(imageId > 0 ? imageId : android.R.drawable.ic_menu_more);
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) context).menuItemClick(item);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                content.addView(button, params);
            }
        }

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
