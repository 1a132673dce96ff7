package com.telvolio.webapp.modes;

/**
 * One floating menu button (&lt;menuItem&gt; in layout_config.xml).
 */
public class FloatMenuItem {
    /** Native function code; "11" runs btnJs. */
    private String btnFunction;
    /** Drawable name of the button. */
    private String btnImage;
    /** Url or script for function "11". */
    private String btnJs;

    public String getBtnFunction() {
        return btnFunction;
    }

    /**
     * Codes are strings and compared as text, "11" not 11.
     */
    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public void setBtnImage(String btnImage) {
        this.btnImage = btnImage;
    }

    /**
     * Read only when btnFunction is "11".
     */
    public String getBtnJs() {
        return btnJs;
    }

    public void setBtnJs(String btnJs) {
        this.btnJs = btnJs;
    }
}
