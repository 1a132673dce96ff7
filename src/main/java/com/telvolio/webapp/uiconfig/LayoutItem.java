package com.telvolio.webapp.uiconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu entry: a bottom tab (&lt;bottomItem&gt;), a drawer row (&lt;leftItem&gt;) or a top menu row
 * (&lt;topLeftMenuItem&gt;, &lt;topRightMenuItem&gt;). Several getters read one field under the names
 * the screens use.
 */
public class LayoutItem {
    /** &lt;title&gt; */
    private String title;
    /** &lt;url&gt; */
    private String url;
    /** &lt;name&gt;: the tab page title. */
    private String name;
    /** &lt;iconNormal&gt;: drawable name. */
    private String iconNormal;
    /** &lt;iconPress&gt;: drawable name. */
    private String iconPress;
    /** &lt;style&gt;: 1 icon and text, 2 icon only, 3 text only. */
    private int style;
    /** &lt;functionFlag&gt; of drawer and top menu rows: native function code. */
    private String functionFlag;
    /** &lt;btnFunction&gt; of bottom tabs: native function code. */
    private String btnFunction;
    /** &lt;bottomItemClickEvent&gt;: url that replaces &lt;url&gt;. */
    private String bottomItemClickEvent;
    /** &lt;divider&gt;: divider colour. */
    private String divider;
    /** &lt;rightIcon&gt;: drawable name of the row's right indicator. */
    private String rightIcon;
    /** &lt;textSize&gt; in sp. */
    private String textSize;
    /** &lt;textLocation&gt;: "center", "right", otherwise left. */
    private String textLocation;
    /** &lt;textNormalColor&gt; / &lt;textPressColor&gt; of a bottom tab, stored as read. */
    private String textNormalColor;
    private String textPressColor;
    /** No element sets it. */
    private String iconFont;
    private boolean selected;
    /** Url intercepted at run time, loaded again when the tab is reselected. */
    private String reselectUrl;
    /** What a reselect does: "0" restyle, "1" reload, "2" back to the tab url. */
    private String reselectMode = "0";
    /** No element fills it, so the tab sub-menu stays closed. */
    private final List<LayoutItem> subItems = new ArrayList<>();

    public LayoutItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // region normal icon
    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    /**
     * All five icon getters return iconNormal, a drawable name. It is null when no iconNormal
     * element was read.
     */
    public String getNormalIcon() {
        return iconNormal;
    }

    public String getMenuIcon() {
        return iconNormal;
    }

    public String getIcon() {
        return iconNormal;
    }

    public String getIconName() {
        return iconNormal;
    }

    public String getImageDefault() {
        return iconNormal;
    }
    // endregion

    // region selected icon
    public void setIconPress(String iconPress) {
        this.iconPress = iconPress;
    }

    /**
     * Both selected-icon getters return iconPress.
     */
    public String getSelectedIcon() {
        return iconPress;
    }

    public String getImageSelect() {
        return iconPress;
    }
    // endregion

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Returns 1, 2 or 3 as set, or 0 when no style was set.
     */
    public int getType() {
        return style;
    }

    public void setFunctionFlag(String functionFlag) {
        this.functionFlag = functionFlag;
    }

    /**
     * getActionType and getMenuFunction read functionFlag of drawer and top rows. The bottom tabs'
     * code is in btnFunction, which getFunction reads.
     */
    public String getActionType() {
        return functionFlag;
    }

    public String getMenuFunction() {
        return functionFlag;
    }

    /**
     * The url when set, otherwise the function code.
     */
    public String getAction() {
        // A url that is null or "" gives functionFlag. A url of "home.html" gives "home.html"
        // whatever functionFlag holds.
        return TextUtils.isEmpty(url) ? functionFlag : url;
    }

    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public String getFunction() {
        return btnFunction;
    }

    /**
     * Writes the same field as setBtnFunction.
     */
    public void setFunction(String function) {
        this.btnFunction = function;
    }

    public void setBottomItemClickEvent(String bottomItemClickEvent) {
        this.bottomItemClickEvent = bottomItemClickEvent;
    }

    public String getClickEvent() {
        return bottomItemClickEvent;
    }

    /**
     * Writes the same field as setBottomItemClickEvent, which getClickEvent reads.
     */
    public void setClickEvent(String clickEvent) {
        this.bottomItemClickEvent = clickEvent;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getDividerColor() {
        return divider;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public String getMoreIconName() {
        return rightIcon;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public void setTextLocation(String textLocation) {
        this.textLocation = textLocation;
    }

    /**
     * Returns the textLocation text, not a Gravity constant.
     */
    public String getGravity() {
        return textLocation;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    /**
     * Always null, because nothing in this class assigns iconFont.
     */
    public String getIconFont() {
        return iconFont;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getReselectUrl() {
        return reselectUrl;
    }

    public void setReselectUrl(String reselectUrl) {
        this.reselectUrl = reselectUrl;
    }

    /**
     * Never null.
     */
    public String getReselectMode() {
        return reselectMode;
    }

    public List<LayoutItem> getSubItems() {
        return subItems;
    }
}
