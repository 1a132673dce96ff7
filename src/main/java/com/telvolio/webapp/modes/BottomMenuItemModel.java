package com.telvolio.webapp.modes;

/**
 * Change of one bottom tab, sent by the page as JSON (setBottomMenu). Values the page leaves out
 * keep the defaults below: itemId and selectId -1 (none), fontSize -1 (unchanged).
 */
public class BottomMenuItemModel {
    /** Index of the tab to change. */
    private int itemId = -1;
    private String imageDefault;
    private String imageSelect;
    private String title;
    /**
     * -1 leaves the font size unchanged.
     */
    private int fontSize = -1;
    private String colorDefault;
    private String colorSelect;
    /** "1" icon and text, "2" icon only, "3" text only. */
    private String style;
    private String name;
    private String url;
    /** Native function code used when there is no url. */
    private String function;
    private String clickEvent;
    /** Index of the tab to select afterwards. */
    private int selectId = -1;

    /**
     * The no-arg constructor lets JSON parsing fill the fields. Fields the page omits keep their
     * initial values.
     */
    public BottomMenuItemModel() {
    }

    /**
     * -1 when the page names no tab.
     */
    public int getItemId() {
        return itemId;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public String getTitle() {
        return title;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getColorDefault() {
        return colorDefault;
    }

    public String getColorSelect() {
        return colorSelect;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    /**
     * -1 when no tab is to be selected afterwards.
     */
    public int getSelectId() {
        return selectId;
    }
}
