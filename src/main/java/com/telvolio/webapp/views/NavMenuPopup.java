/*
 * Builds the drop-down menu for the navigation bar buttons from a NavConfig, and provides fill,
 * the shared builder that TabMenuPopup also uses. The constructor uses the left config when there
 * is one, otherwise the right one. It parses that config's colors with fallbacks and passes an
 * ItemStyle that sets text size, padding and an optional icon. fill lays out one TextView per item
 * in a vertical list separated by thin dividers, and sends each click to the context, which must
 * implement JsStateListener.
 */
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

import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.NavConfig;
import com.telvolio.webapp.utils.ResourceUtils;

import java.util.List;

/**
 * 导航栏左/右按钮 (功能 "10") 的下拉菜单. 列出非空配置的条目, 使用该配置的文字和背景颜色,
 * 点击条目交给 {@link JsStateListener#menuItemClick(LayoutItem)}.
 */
public class NavMenuPopup extends PopupWindow {

    public NavMenuPopup(final Context context, NavConfig left, NavConfig right) {
        super(context);
        // Only one config feeds the menu: the left one wins whenever it is non-null, even if its
        // item list is empty.
        NavConfig config = left != null ? left : right;
        float density = context.getResources().getDisplayMetrics().density;

        // Missing or unparseable colors fall back to dark gray text on a white background.
        int textColor = parseColor(config == null ? null : config.getTextColor(), Color.parseColor("#333333"));
        int backgroundColor = parseColor(config == null ? null : config.getBackgroundColor(), Color.WHITE);

        fill(this, context, config == null ? null : config.getMenuItems(), textColor, backgroundColor,
                ViewGroup.LayoutParams.WRAP_CONTENT, new ItemStyle() {
                    @Override
                    public void apply(TextView text, LayoutItem item) {
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        text.setGravity(Gravity.CENTER_VERTICAL);
                        // Sizes are in dp multiplied by density. At density 3, the minimum width
                        // of 140 becomes 420 px and the side padding of 16 becomes 48 px.
                        text.setMinWidth((int) (140 * density));
                        text.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
                        // An empty icon name skips the lookup. An id that is not above zero leaves
                        // the item as text only.
                        int iconId = TextUtils.isEmpty(item.getIcon()) ? -1 : ResourceUtils.getDrawableId(context, item.getIcon());
                        if (iconId > 0) {
                            text.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
                            text.setCompoundDrawablePadding((int) (8 * density));
                        }
                    }
                });
    }

    /** Styles the text of one item beyond its title and color. */
    interface ItemStyle {
        void apply(TextView text, LayoutItem item);
    }

    /**
     * Fills popup with the items, divided by faint lines of textColor, on backgroundColor; a click on
     * an item dismisses popup and hands the item to the context's menuItemClick. Also used by TabMenuPopup.
     */
    static void fill(final PopupWindow popup, final Context context, List<LayoutItem> items, int textColor,
                     int backgroundColor, int width, ItemStyle style) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(backgroundColor);

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                final LayoutItem item = items.get(i);
                // Dividers go only between items, so n items get n-1 lines.
                if (i > 0) {
                    View divider = new View(context);
                    // The divider is textColor at alpha 0x22 (34 of 255, about 13%), which keeps
                    // it faint on any background.
                    divider.setBackgroundColor(Color.argb(0x22, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
                    content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView text = new TextView(context);
                text.setText(item.getTitle());
                text.setTextColor(textColor);
                // The style runs after the title and color are set, so it can override them.
                style.apply(text, item);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the item is sent. The cast requires the
                        // context to implement JsStateListener and throws ClassCastException if it
                        // does not.
                        popup.dismiss();
                        ((JsStateListener) context).menuItemClick(item);
                    }
                });
                content.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        popup.setContentView(content);
        popup.setWidth(width);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable combined with outside-touchable lets a touch outside the popup
        // close it; focusable lets the back key close it.
        popup.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
    }

    private static int parseColor(String color, int def) {
        // Empty or malformed strings return def, so a bad config value never throws.
        if (TextUtils.isEmpty(color)) return def;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
