// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader), which no
// registry serves. The refresh indicator itself is the circle of SmartRefreshLayout.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

/**
 * Refresh header declared in the layout; it carries the header colours to the indicator.
 */
public class ClassicsHeader extends View {

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the header background colour, which is also the background of the refresh indicator.
     */
    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
        ViewParent parent = getParent();
        if (parent instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) parent).setProgressBackgroundColorSchemeColor(color);
        }
    }
}
