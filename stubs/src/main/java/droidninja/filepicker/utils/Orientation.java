// Stand-in for droidninja FilePicker (droidninja.filepicker.utils.Orientation), which no registry
// serves: the screen orientation of the picker.
package droidninja.filepicker.utils;

import android.content.pm.ActivityInfo;

/**
 * Screen orientation the picker screen keeps.
 */
public enum Orientation {
    /**
     * Only UNSPECIFIED exists in this stub; FilePicker also has PORTRAIT_ONLY and LANDSCAPE_ONLY.
     */
    UNSPECIFIED(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int screenOrientation;

    Orientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /** The matching {@code ActivityInfo.SCREEN_ORIENTATION_*} value. */
    public int getScreenOrientation() {
        return screenOrientation;
    }
}
