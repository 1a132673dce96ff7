package com.telvolio.webapp.startup;

import android.app.Activity;

/**
 * 启动页进入主页时的切换动画 (配置 splashAnimator).
 * 在启动页 startActivity 和 finish 之后立即调用; 不持有启动页.
 */
public class StartupTask {

    /** 无动画 */
    public static final int ANIM_NONE = 0;
    /** 淡入淡出 */
    public static final int ANIM_FADE = 1;
    /** 滑动 */
    public static final int ANIM_SLIDE = 2;

    /**
     * @param splashAnimator 0 无动画, 1 淡入淡出, 2 滑动; 其他值保留系统默认动画
     * @param activity       刚刚 finish 的启动页
     */
    public void execute(int splashAnimator, Activity activity) {
        if (activity == null) return;
        // overridePendingTransition affects only the transition just started by startActivity or
        // finish, which is why this runs right after them.
        switch (splashAnimator) {
            case ANIM_NONE:
                // Zero resource ids mean no animation.
                activity.overridePendingTransition(0, 0);
                break;
            case ANIM_FADE:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case ANIM_SLIDE:
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                // Any other value keeps the system's default transition.
                break;
        }
    }
}
