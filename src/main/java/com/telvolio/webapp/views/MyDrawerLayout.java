package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 主界面的侧滑菜单容器. 第一个子 View 是内容, 左侧菜单为 left_menu_content.
 * 只使用 DrawerLayout 本身的功能 (锁定模式、打开/关闭、滑动监听).
 */
public class MyDrawerLayout extends DrawerLayout {

    /**
     * Adds no behaviour; exists so layouts can name this type.
     */
    public MyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
