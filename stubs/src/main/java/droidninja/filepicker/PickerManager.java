// Stand-in for droidninja FilePicker (droidninja.filepicker.PickerManager), which no registry serves:
// the picker's shared settings.
package droidninja.filepicker;

import android.content.Context;

/**
 * Picker settings shared by the builder, the picker screen and the camera helper.
 */
public class PickerManager {

    private static final PickerManager INSTANCE = new PickerManager();

    /**
     * Only the provider authority is kept; FilePicker's manager also holds the count, selection
     * and options.
     */
    private String providerAuthorities;

    private PickerManager() {
    }

    public static PickerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Authority of the app's FileProvider, used for the camera's output file.
     */
    public void setProviderAuthorities(String providerAuthorities) {
        this.providerAuthorities = providerAuthorities;
    }

    /**
     * The authority set, or the app's {@code <package>.droidninja.filepicker.provider}.
     */
    public String getProviderAuthorities(Context context) {
        return providerAuthorities != null ? providerAuthorities
                : context.getPackageName() + ".droidninja.filepicker.provider";
    }
}
