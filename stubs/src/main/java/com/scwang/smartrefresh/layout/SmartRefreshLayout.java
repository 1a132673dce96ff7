// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
// registry serves. Built on the support library's SwipeRefreshLayout: its circle is the indicator.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * Pull-to-refresh container. Pulling down while the content is at its top calls
 * {@link com.scwang.smartrefresh.layout.listener.OnRefreshListener#onRefresh(RefreshLayout)}; {@link #finishRefresh(boolean)} stops the indicator.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // SwipeRefreshLayout drags its first child, so a header declared before the content
        // (the library's layout order) moves behind it; the circle indicator does its job.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                removeViewAt(i);
                child.setVisibility(View.GONE);
                addView(child);
            }
        }
    }

    /** Safe from any thread (pages switch it from the WebView's): the view changes on the layout's own. */
    @Override
    public void setEnableRefresh(final boolean enabled) {
        // Applied later through a post here; SmartRefreshLayout sets the flag at once.
        post(new Runnable() {
            @Override
            public void run() {
                setEnabled(enabled);
            }
        });
    }

    @Override
    public void finishRefresh(boolean success) {
        // success is ignored here; SmartRefreshLayout uses it to show the header's success or
        // failure state.
        setRefreshing(false);
    }

    // fully qualified: inside this class the simple name is SwipeRefreshLayout's own listener type
    public void setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
    }

    /**
     * The content is scrolled away from its top. Also looks inside wrapping views (the X5 WebView
     * keeps the scrolling view inside itself), so the pull only starts at the real top.
     */
    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollUp(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
