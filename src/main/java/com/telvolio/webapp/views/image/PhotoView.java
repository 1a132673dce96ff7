/*
 * Adds pinch zoom, double-tap zoom and panning to an ImageView once enable is called. The first
 * zoom copies the image matrix produced by the current scale type into baseMatrix and drawMatrix
 * and switches to MATRIX. Later gestures scale or move drawMatrix, and fixTranslation keeps the
 * image centered or flush with the edges after each change. Leaving zoom restores the scale type
 * recorded by setScaleType, and a new drawable always leaves zoom. canScrollHorizontally reports
 * the remaining pan room, so an enclosing pager can leave the drag to this view.
 */
package com.telvolio.webapp.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 图片浏览用的 ImageView. 调用 {@link #enable()} 后支持双指缩放、双击放大/还原和放大后拖动;
 * 放大后图片未到边缘时横向拖动不会被外层 ViewPager 拦截.
 */
public class PhotoView extends ImageView {

    /**
     * Scale is relative to the unzoomed fit, so 4 means four times the size shown before zooming.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private boolean zoomEnabled;
    /** 放大时使用 MATRIX 模式; 还原后回到原来的缩放方式 */
    private boolean zoomed;
    private ScaleType normalScaleType;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Current zoom relative to baseMatrix; 1 means not zoomed.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 打开缩放 */
    public void enable() {
        // The detectors are created once; repeated calls change nothing.
        if (zoomEnabled) return;
        zoomEnabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch factors multiply: at scale 2, a factor of 1.1 asks for 2.2, which zoomTo
                // then clamps.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to recognize the double tap and
                // the scroll that follow.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom returns to the fit, and the fit zooms to 2.5
                // around the tapped point.
                if (scale > 1f) {
                    reset();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging an unzoomed image does nothing and returns false.
                if (!zoomed) return false;
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                drawMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The caller's scale type is recorded only while not zoomed, so the internal switch to
        // MATRIX never overwrites the type to restore.
        if (!zoomed && scaleType != ScaleType.MATRIX) {
            normalScaleType = scaleType;
        }
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // 换图时回到未缩放状态
        if (zoomed) {
            zoomed = false;
            scale = 1f;
            // Switches back through super, so normalScaleType is left unchanged.
            super.setScaleType(getNormalScaleType());
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() > 1 && getParent() != null) {
            // 双指缩放时不让 ViewPager 翻页
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        // Taps and drags are ignored during a pinch, so panning does not fight scaling.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is consumed while zoom is enabled and a drawable is set, so the ImageView's
        // own touch handling does not run.
        return true;
    }

    /** ViewPager 通过它判断子 View 能否继续横向滚动 */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!zoomed || !updateDisplayRect()) {
            return false;
        }
        if (direction < 0) {
            // Half a pixel of tolerance absorbs rounding: a left edge at -0.3 counts as already at
            // the edge.
            return rect.left < -0.5f;
        }
        return rect.right > getWidth() + 0.5f;
    }

    private void zoomTo(float target, float focusX, float focusY) {
        if (getDrawable() == null) return;
        if (!zoomed) {
            // 以当前 (FIT_CENTER 等) 的显示矩阵为基准, 切换到 MATRIX 模式
            baseMatrix.set(getImageMatrix());
            drawMatrix.set(baseMatrix);
            scale = 1f;
            zoomed = true;
            super.setScaleType(ScaleType.MATRIX);
        }
        // The target is clamped to [1, 4] and the factor is taken relative to the current scale:
        // going from 2 to 3 scales the matrix by 1.5 around the focus point.
        target = Math.max(1f, Math.min(MAX_SCALE, target));
        float factor = target / scale;
        scale = target;
        // Reaching 1 leaves zoom entirely and hands back to the normal scale type, instead of
        // keeping MATRIX mode at the base matrix.
        if (scale <= 1f) {
            reset();
            return;
        }
        drawMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(drawMatrix);
    }

    private void reset() {
        scale = 1f;
        if (zoomed) {
            zoomed = false;
            super.setScaleType(getNormalScaleType());
        }
    }

    private ScaleType getNormalScaleType() {
        return normalScaleType != null ? normalScaleType : ScaleType.FIT_CENTER;
    }

    private boolean updateDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return false;
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // rect becomes the image bounds on screen under drawMatrix.
        drawMatrix.mapRect(rect);
        return true;
    }

    /** 限制拖动范围: 图片比 View 小时居中, 大时不露出边缘 */
    private void fixTranslation() {
        if (!updateDisplayRect()) return;
        int viewW = getWidth();
        int viewH = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewW) {
            // An image narrower than the view is centered. For a 600 px wide image in a 1080 px
            // view with its left edge at 100, dx = 240 - 100 = 140.
            dx = (viewW - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewW) {
            dx = viewW - rect.right;
        }
        if (rect.height() <= viewH) {
            dy = (viewH - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewH) {
            dy = viewH - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }
}
