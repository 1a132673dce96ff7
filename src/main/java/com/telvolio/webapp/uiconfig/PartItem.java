package com.telvolio.webapp.uiconfig;

/**
 * One &lt;configItem&gt; of part_config.xml: the styling applied to pages whose url matches the
 * pattern. All values are kept as text.
 */
public class PartItem {
    /** &lt;pattern&gt;: url pattern. */
    private String pattern;
    /** &lt;navBg&gt;: nav bar colour ("#..."). */
    private String navBg;
    /** &lt;navHide&gt;: "0" hides the nav bar. */
    private String navHide;
    /** &lt;tabBg&gt;: tab bar colour ("#..."). */
    private String tabBg;
    /** &lt;tabHide&gt; */
    private String tabHide;
    /** &lt;title&gt; */
    private String title;
    /** &lt;titleColor&gt; */
    private String titleColor;
    /** &lt;isRefresh&gt;: "1" / "0". */
    private String isRefresh;
    /** &lt;leftFunction&gt;: function code, "-2" keeps the default button. */
    private String leftFunction;
    /** &lt;leftImg&gt;: url or drawable name. */
    private String leftImg;
    /** &lt;rightFunction&gt; */
    private String rightFunction;
    /** &lt;rightImg&gt; */
    private String rightImg;

    /** The url pattern. */
    public String getUrl() {
        // Returns the url pattern, not a page url. Like every getter here, it gives null when its
        // element was absent.
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getNavBarColor() {
        return navBg;
    }

    public void setNavBg(String navBg) {
        this.navBg = navBg;
    }

    /**
     * Returns the navHide text, where "0" hides the nav bar.
     */
    public String getNavigator() {
        return navHide;
    }

    public void setNavHide(String navHide) {
        this.navHide = navHide;
    }

    public String getTabBarColor() {
        return tabBg;
    }

    public void setTabBg(String tabBg) {
        this.tabBg = tabBg;
    }

    /**
     * Returns the tabHide flag text, not a colour. The tab colour is getTabBarColor.
     */
    public String getTabBar() {
        return tabHide;
    }

    public void setTabHide(String tabHide) {
        this.tabHide = tabHide;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Returns "1" or "0" as text.
     */
    public String getRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(String isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * A function code as text, where "-2" keeps the default button.
     */
    public String getLeftFunction() {
        return leftFunction;
    }

    public void setLeftFunction(String leftFunction) {
        this.leftFunction = leftFunction;
    }

    /**
     * A url or drawable name, from leftImg.
     */
    public String getLeftImage() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getRightFunction() {
        return rightFunction;
    }

    public void setRightFunction(String rightFunction) {
        this.rightFunction = rightFunction;
    }

    public String getRightImage() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }
}
