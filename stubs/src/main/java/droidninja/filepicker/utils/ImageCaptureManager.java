// Stand-in for droidninja FilePicker (droidninja.filepicker.utils.ImageCaptureManager), which no
// registry serves: takes a photo with the camera app into a file of this app.
package droidninja.filepicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import droidninja.filepicker.PickerManager;

/**
 * Builds the camera intent and remembers the file the photo goes to.
 */
public class ImageCaptureManager {

    private final Context context;
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * An {@code ACTION_IMAGE_CAPTURE} intent writing to a new JPEG file (shared through the
     * FileProvider of {@link PickerManager}), or null when no camera app is installed.
     */
    public Intent dispatchTakePictureIntent(Context context) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        File photo = createImageFile();
        Uri uri = FileProvider.getUriForFile(context,
                PickerManager.getInstance().getProviderAuthorities(context), photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Path of the file the last camera intent writes to, null before any.
     */
    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    private File createImageFile() throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
        currentPhotoPath = file.getAbsolutePath();
        return file;
    }
}
