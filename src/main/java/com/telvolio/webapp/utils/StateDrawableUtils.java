/*
 * Builds selected/normal pairs for tab indicators: a background of two flat colours, a text
 * ColorStateList and an icon drawable from named resources. Each lists the selected state first,
 * because a state list uses the first entry that matches, and NORMAL, the empty state set, matches
 * every state.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Tab indicator looks that follow the tab's selected state.
 */
public final class StateDrawableUtils {

    private static final int[] SELECTED = {android.R.attr.state_selected};
    /**
     * This empty set is the catch-all entry and must stay last in each list.
     */
    private static final int[] NORMAL = {};

    private StateDrawableUtils() {
    }

    public static Drawable createBackground(int normalColor, int selectedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(SELECTED, new ColorDrawable(selectedColor));
        drawable.addState(NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{SELECTED, NORMAL}, new int[]{selectedColor, normalColor});
    }

    /** Icons given by resource name; a name that names no image is left out. */
    public static Drawable createIconDrawable(Context context, String normal, String selected) {
        StateListDrawable drawable = new StateListDrawable();
        int selectedId = ResourceUtils.getDrawableId(context, selected);
        int normalId = ResourceUtils.getDrawableId(context, normal);
        // getDrawableId gives -1 for a missing name, so the > 0 test skips it; with both names
        // missing the result is an empty StateListDrawable that draws nothing.
        if (selectedId > 0) {
            drawable.addState(SELECTED, ContextCompat.getDrawable(context, selectedId));
        }
        if (normalId > 0) {
            drawable.addState(NORMAL, ContextCompat.getDrawable(context, normalId));
        }
        return drawable;
    }
}
