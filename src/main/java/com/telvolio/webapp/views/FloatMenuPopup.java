package com.telvolio.webapp.views;

import android.widget.PopupWindow;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.FloatMenuItem;

/**
 * 悬浮菜单: 一列图片按钮 (布局配置中的 menuItem, 图标为 btnImage).
 * 点击交给 {@link MainActivity#menuItemClick(FloatMenuItem)}.
 */
public class FloatMenuPopup extends PopupWindow {
}
