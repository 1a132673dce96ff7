package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides the nav bar and the tab bar out and in by animating their height.
 */
public final class PopupAnchorUtils {

    /**
     * Both collapse and expand take 250 ms.
     */
    private static final long DURATION = 250;

    private PopupAnchorUtils() {
    }

    /** Animates view's height from height to 0, then sets it GONE with a zero height and lays out root again. */
    public static void collapse(final View view, final View root, int height) {
        if (view == null) {
            return;
        }
        // The start height comes from the caller, not from the view, so it should match the view's
        // current height.
        ValueAnimator animator = heightAnimator(view, height, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // callers read a zero height as hidden; a GONE view keeps its last frame otherwise
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop());
                if (root != null) {
                    root.requestLayout();
                }
            }
        });
        animator.start();
    }

    /** Sets view VISIBLE and animates its height from 0 to height. */
    public static void expand(View view, int height) {
        if (view == null) {
            return;
        }
        // The height is zeroed before the view becomes visible, so it never shows at full height
        // for a frame before the animation starts.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = 0;
            view.setLayoutParams(params);
        }
        view.setVisibility(View.VISIBLE);
        heightAnimator(view, 0, height).start();
    }

    /**
     * Each frame writes the layout-params height. A view without layout params is not resized,
     * though the animation and its end listener still run.
     */
    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        return animator;
    }
}
