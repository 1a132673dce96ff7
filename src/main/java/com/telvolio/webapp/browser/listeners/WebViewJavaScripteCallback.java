package com.telvolio.webapp.browser.listeners;

/**
 * Page requests that the bridge (window.local_telvolio_obj) hands to the hosting fragment.
 * The bridge calls these on the JavaBridge thread.
 */
public interface WebViewJavaScripteCallback {
    /**
     * These run off the UI thread, so any implementation that touches views must post its work to
     * the main thread.
     */
    void onCreenOrientation(String orientation);

    void onAwakeOtherBrowser(String url);

    void controlNavigatorLayout(String display, String tag);

    /**
     * The strings are passed through exactly as the page sends them; nothing here parses or checks
     * them.
     */
    void controlBottomTabLayout(boolean jsCallOverride, String state, String tag);

    void controlLeftMenuLayout(String state);

    void controlNavLeftMenu(String code, String img, String tag);

    void controlNavRightMenu(String code, String img, String tag);

    void onFingerprint(String callback);

    void onHistoryBack();

    void onSetStateBarColor(String color, String tag);

    void onTabBarColor(String color, String tag);

    void onHideState(String hide);

    void onJsRefreshEnable(String enable, String tag);

    void onImageClick(String image);

    void onJsTitleName(String title, String color);

    /**
     * @param alpha 0 to 255, as text
     */
    void onJsNavBarAlpha(String alpha, String tag);

    /**
     * @param alpha 0 to 255, as text
     */
    void onJsTabbarAlpha(String alpha, String tag);

    /**
     * @param alpha 0 to 1
     */
    void onJsNavBarAlpha(float alpha, String tag);

    /**
     * @param alpha 0 to 1
     */
    void onJsTabbarAlpha(float alpha, String tag);

    void onSetDrawerLayout(String mode);

    void onStepNum(String callback);
}
