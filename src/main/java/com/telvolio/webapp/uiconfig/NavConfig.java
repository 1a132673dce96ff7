package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu section: the left drawer (&lt;leftConfig&gt;) or a top dropdown (&lt;topLeftMenu&gt;,
 * &lt;topRightMenu&gt;).
 */
public class NavConfig {
    /** &lt;leftItem&gt;, &lt;topLeftMenuItem&gt; or &lt;topRightMenuItem&gt;. */
    private final List<LayoutItem> items = new ArrayList<>();
    /** Drawer &lt;textNormalColor&gt;, or &lt;textColorL&gt; / &lt;textColorR&gt; of the top menus. */
    private String textColor;
    /** &lt;backgroundColorL&gt; / &lt;backgroundColorR&gt; of the top menus. */
    private String backgroundColor;
    // Drawer settings that are stored as read
    private String textPressColor;
    private String itemNormalColor;
    private String itemPressColor;
    private String divider;
    private String rightIcon;
    private String textSize;

    /**
     * getItems and getMenuItems return the same live list.
     */
    public List<LayoutItem> getItems() {
        return items;
    }

    public List<LayoutItem> getMenuItems() {
        return items;
    }

    /**
     * Holds the drawer's normal text colour or a top menu's text colour.
     */
    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Writes the same field as setTextColor, so whichever runs last wins.
     */
    public void setTextNormalColor(String textNormalColor) {
        this.textColor = textNormalColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public void setItemNormalColor(String itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    public void setItemPressColor(String itemPressColor) {
        this.itemPressColor = itemPressColor;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }
}
