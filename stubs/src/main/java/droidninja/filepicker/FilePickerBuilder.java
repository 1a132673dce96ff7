// Stand-in for droidninja FilePicker (droidninja.filepicker.FilePickerBuilder), which no registry
// serves: configures and opens FilePickerActivity, which uses the system's content picker.
package droidninja.filepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import droidninja.filepicker.utils.Orientation;

/**
 * Builds a picker request. {@link #pickPhoto(Fragment)} answers the fragment's
 * {@code onActivityResult} with request code {@link #REQUEST_CODE_PHOTO} and the
 * {@code ArrayList<String>} extra {@link FilePickerActivity#KEY_SELECTED_PHOTOS}.
 */
public class FilePickerBuilder {

    public static final int REQUEST_CODE_PHOTO = 233;

    private int maxCount = 1;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int theme;
    private boolean imagePicker = true;
    private boolean videoPicker;
    private boolean cameraSupport;
    private boolean showGifs;
    private int cameraPlaceholder;
    private Orientation orientation = Orientation.UNSPECIFIED;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /** Most files the user may pick, the already selected ones included. */
    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Files already selected: they stay in the result and count towards the maximum. */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles != null ? selectedFiles : new ArrayList<String>();
        return this;
    }

    /** Theme of the picker screen. */
    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        this.imagePicker = enable;
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enable) {
        this.videoPicker = enable;
        return this;
    }

    /** Offers the camera next to the picker. */
    public FilePickerBuilder enableCameraSupport(boolean enable) {
        this.cameraSupport = enable;
        return this;
    }

    /** With false, picked GIF images are left out of the result. */
    public FilePickerBuilder showGifs(boolean show) {
        this.showGifs = show;
        return this;
    }

    /**
     * Folder browsing. The system picker always offers its own roots and folders, so there is
     * nothing to switch.
     */
    public FilePickerBuilder showFolderView(boolean show) {
        return this;
    }

    /** Icon of the camera entry. */
    public FilePickerBuilder setCameraPlaceholder(int drawableRes) {
        this.cameraPlaceholder = drawableRes;
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Opens the picker for the fragment's result.
     */
    public void pickPhoto(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        intent.putExtra(FilePickerActivity.EXTRA_IMAGES, imagePicker);
        intent.putExtra(FilePickerActivity.EXTRA_VIDEOS, videoPicker);
        intent.putExtra(FilePickerActivity.EXTRA_CAMERA, cameraSupport);
        intent.putExtra(FilePickerActivity.EXTRA_GIFS, showGifs);
        intent.putExtra(FilePickerActivity.EXTRA_CAMERA_ICON, cameraPlaceholder);
        intent.putExtra(FilePickerActivity.EXTRA_ORIENTATION, orientation);
        fragment.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
