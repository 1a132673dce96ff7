package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * &lt;bottomConfig&gt;: the bottom tab bar. Colours are colour strings, sizes are numbers as text.
 */
public class TabConfig {
    /** One item per &lt;bottomItem&gt;. */
    private List<LayoutItem> items = new ArrayList<>();
    /** &lt;defIndex&gt;: the tab selected at start. */
    private int defIndex;
    /** &lt;viewHeight&gt;: bar height in dp. */
    private String viewHeight;
    /** &lt;itemNormalColor&gt;: tab background. */
    private String itemNormalColor;
    /** &lt;itemPressColor&gt;: selected tab background. */
    private String itemPressColor;
    /** &lt;itemTextSize&gt; */
    private String itemTextSize;
    /** &lt;textNormalColor&gt; */
    private String textNormalColor;
    /** &lt;textPressColor&gt; */
    private String textPressColor;

    /**
     * Never null, because the list starts empty and setItems turns null into an empty list.
     */
    public List<LayoutItem> getItems() {
        return items;
    }

    /** A null list is stored as an empty one. */
    public void setItems(List<LayoutItem> items) {
        this.items = items == null ? new ArrayList<LayoutItem>() : items;
    }

    public void setDefIndex(int defIndex) {
        this.defIndex = defIndex;
    }

    /**
     * Both getters read defIndex, which is 0 (the first tab) when no defIndex was set.
     */
    public int getDefaultIndex() {
        return defIndex;
    }

    public int getSelectedIndex() {
        return defIndex;
    }

    public void setViewHeight(String viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * The bar height in dp, as text.
     */
    public String getHeight() {
        return viewHeight;
    }

    public void setItemNormalColor(String itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    /**
     * getBackgroundColor and getTabBarColor both read itemNormalColor, the unselected tab
     * background.
     */
    public String getBackgroundColor() {
        return itemNormalColor;
    }

    public String getTabBarColor() {
        return itemNormalColor;
    }

    public void setItemPressColor(String itemPressColor) {
        this.itemPressColor = itemPressColor;
    }

    /**
     * The selected tab background.
     */
    public String getBackgroundSelectColor() {
        return itemPressColor;
    }

    public void setItemTextSize(String itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public String getTextSize() {
        return itemTextSize;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    /**
     * The normal text colour. getTextSelectColor gives the selected one.
     */
    public String getTextColor() {
        return textNormalColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public String getTextSelectColor() {
        return textPressColor;
    }
}
