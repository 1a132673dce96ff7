/*
 * Watches touches on the guide pager to detect a tap, or a leftward swipe, made while the pager is
 * already on its last page, and then calls the registered LastPageListener. The down event records
 * where the gesture began and whether it began on the last page. The up event classifies the
 * gesture using the system touch slop. The pager still receives every event, so paging behaves as
 * usual.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 引导页 ViewPager. 在最后一页点击或继续向左滑动时回调 {@link LastPageListener#onTouchLast()}.
 */
public class GuideViewPager extends ViewPager {

    public interface LastPageListener {
        void onTouchLast();
    }

    private LastPageListener lastPageListener;
    /**
     * Scaled touch slop in pixels, the threshold between a tap and a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean downOnLast;

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLastPagerListener(LastPageListener listener) {
        this.lastPageListener = listener;
    }

    private boolean isOnLastPage() {
        return getAdapter() != null && getAdapter().getCount() > 0
                && getCurrentItem() == getAdapter().getCount() - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOnLast = isOnLastPage();
                break;
            case MotionEvent.ACTION_UP:
                // 只在手指按下时已经在最后一页才触发, 从倒数第二页滑过来不算
                if (downOnLast && isOnLastPage() && lastPageListener != null) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // With a slop of 8, a move of (3, -2) is a tap. A move of (-40, 10) is a left
                    // swipe, because dx is below -8 and larger than dy. A move of (-40, 60) is
                    // neither.
                    boolean isTap = Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop;
                    boolean isSwipeLeft = dx < -touchSlop && Math.abs(dx) > Math.abs(dy);
                    if (isTap || isSwipeLeft) {
                        // The pager handles the up event first, then the listener runs, and the
                        // pager's own result is returned.
                        boolean handled = super.dispatchTouchEvent(ev);
                        lastPageListener.onTouchLast();
                        return handled;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
