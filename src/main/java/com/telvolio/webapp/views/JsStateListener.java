package com.telvolio.webapp.views;

import com.telvolio.webapp.uiconfig.LayoutItem;

/**
 * 主界面 (MainActivity) 对菜单和 JS 状态变化的回调
 */
public interface JsStateListener {

    /** 导航下拉菜单、tab 子菜单、侧滑菜单的条目点击 */
    void menuItemClick(LayoutItem item);

    /** JS 设置状态栏颜色 */
    void onSetStateBarColor(String color, String tag);

    /** JS 隐藏状态栏 */
    void onHideState(String hide);

    /** JS 设置标题 */
    void onJsTitleName(String title, String color);
}
