package com.telvolio.webapp.uiconfig;

import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * res/xml/layout_config.xml: the bottom tab bar, the left drawer, the two top menus and the
 * floating menu. Every section and list exists from construction, so the parser can fill them.
 */
public class LayoutConfig {
    /** &lt;bottomConfig&gt; */
    private final TabConfig bottomConfig = new TabConfig();
    /** &lt;leftConfig&gt; */
    private final NavConfig leftConfig = new NavConfig();
    /** &lt;topLeftMenu&gt; */
    private final NavConfig topLeftMenu = new NavConfig();
    /** &lt;topRightMenu&gt; */
    private final NavConfig topRightMenu = new NavConfig();
    /** &lt;menuItem&gt; */
    private final List<FloatMenuItem> floatMenuItems = new ArrayList<>();

    // region bottom tab bar: one section under four names
    public TabConfig getBottomConfig() {
        // All four bottom-bar getters return the same object, so a change made through one shows
        // in all.
        return bottomConfig;
    }

    public TabConfig getTabBar() {
        return bottomConfig;
    }

    public TabConfig getTabConfig() {
        return bottomConfig;
    }

    public TabConfig getLayout() {
        return bottomConfig;
    }
    // endregion

    // region left drawer
    public NavConfig getLeftConfig() {
        // getLeftMenu is the drawer, while getLeftMenuConfig below is the top-left dropdown.
        return leftConfig;
    }

    public NavConfig getLeftMenu() {
        return leftConfig;
    }

    public NavConfig getNavConfig() {
        return leftConfig;
    }
    // endregion

    // region top menus (nav-button function "10")
    public NavConfig getTopLeftMenu() {
        return topLeftMenu;
    }

    /**
     * Same object as getTopLeftMenu.
     */
    public NavConfig getLeftMenuConfig() {
        return topLeftMenu;
    }

    public NavConfig getTopRightMenu() {
        return topRightMenu;
    }

    /**
     * Same object as getTopRightMenu.
     */
    public NavConfig getRightMenuConfig() {
        return topRightMenu;
    }
    // endregion

    public List<FloatMenuItem> getFloatMenuItems() {
        // This is the live list, and the parser adds to it.
        return floatMenuItems;
    }
}
