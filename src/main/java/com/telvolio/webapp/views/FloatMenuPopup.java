package com.telvolio.webapp.views;

import android.widget.PopupWindow;

/**
 * 悬浮菜单的弹窗. MainActivity 只在其存在时将其关闭 (dismiss); 代码中没有地方创建它.
 */
public class FloatMenuPopup extends PopupWindow {
}
