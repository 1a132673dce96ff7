package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Image resources looked up by the names the config and layout files give: drawable first,
 * then mipmap. -1 means no such image.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static int getDrawableId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return -1;
        }
        try {
            String pkg = context.getPackageName();
            // The name is trimmed, then looked up as a drawable and, failing that, as a mipmap.
            // getIdentifier gives 0 for no match, which becomes -1, so callers test for a value
            // greater than 0.
            int id = context.getResources().getIdentifier(name.trim(), "drawable", pkg);
            if (id == 0) {
                id = context.getResources().getIdentifier(name.trim(), "mipmap", pkg);
            }
            return id == 0 ? -1 : id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
