/*
 * Draws an ImageView either normally or clipped to the largest circle that fits inside its
 * padding, as set by setCircleImageView.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 侧滑菜单头像. {@link #setCircleImageView(boolean)} 打开后按圆形裁剪绘制.
 */
public class CircleImageView extends ImageView {

    private boolean circle;
    private final Path clipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否圆形显示 */
    public void setCircleImageView(boolean circle) {
        // Redraws only when the value actually changes.
        if (this.circle != circle) {
            this.circle = circle;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!circle) {
            super.onDraw(canvas);
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius follows the shorter side: a 100x60 content area gives a circle of radius 30
        // at its center, so the ends of the long side are cut off.
        float radius = Math.min(w, h) / 2f;
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, Path.Direction.CW);
        // The save and restoreToCount pair limits the clip to this draw, so later drawing on the
        // same canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
