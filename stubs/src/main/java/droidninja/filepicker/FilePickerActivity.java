// Stand-in for droidninja FilePicker's picker screen, which no registry serves: hands the choice to
// the system's content picker (ACTION_GET_CONTENT) and returns local copies of the picked files.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;

/**
 * Picker screen started by {@link FilePickerBuilder#pickPhoto}. Answers {@code RESULT_OK} with the
 * paths of the picked files in {@link #KEY_SELECTED_PHOTOS}, or {@code RESULT_CANCELED}.
 */
public class FilePickerActivity extends Activity {

    /** Result extra: {@code ArrayList<String>} of file paths. */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SELECTED = "selected_files";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_IMAGES = "image_picker";
    static final String EXTRA_VIDEOS = "video_picker";
    static final String EXTRA_CAMERA = "camera_support";
    static final String EXTRA_GIFS = "show_gifs";
    static final String EXTRA_CAMERA_ICON = "camera_placeholder";
    static final String EXTRA_ORIENTATION = "orientation";

    private static final int REQUEST_PICK = 1;

    private ImageCaptureManager captureManager;
    private ArrayList<String> selected;
    private int maxCount;
    private boolean images;
    private boolean videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        Orientation orientation = (Orientation) intent.getSerializableExtra(EXTRA_ORIENTATION);
        if (orientation != null) {
            setRequestedOrientation(orientation.getScreenOrientation());
        }
        selected = intent.getStringArrayListExtra(EXTRA_SELECTED);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
        images = intent.getBooleanExtra(EXTRA_IMAGES, true);
        videos = intent.getBooleanExtra(EXTRA_VIDEOS, false);
        captureManager = new ImageCaptureManager(this);
        if (savedInstanceState == null) {
            openPicker(intent.getBooleanExtra(EXTRA_CAMERA, false), intent.getIntExtra(EXTRA_CAMERA_ICON, 0));
        }
    }

    private void openPicker(boolean camera, int cameraIcon) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (images && videos) {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType(videos ? "video/*" : "image/*");
        }
        // Multiple selection is asked for only when at least two more files fit: with a maximum of
        // 5 and 3 already selected, 2 > 1 turns it on, while with 3 of 4 only one item may be
        // picked. The system picker then lets the user pick any number of items, and deliver drops
        // those past the maximum. The library's own grid instead stops further selection once the
        // maximum is reached.
        if (maxCount - selected.size() > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent start = pick;
        Intent cameraIntent = camera ? cameraIntent() : null;
        if (cameraIntent != null) {
            if (cameraIcon != 0) {
                cameraIntent = new LabeledIntent(cameraIntent, getPackageName(),
                        images ? "拍照" : "录像", cameraIcon);
            }
            start = Intent.createChooser(pick, null);
            start.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        }
        try {
            startActivityForResult(start, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Photo capture into a file of this app (video capture for a videos-only picker), null when
     * no camera app answers.
     */
    private Intent cameraIntent() {
        if (!images) {
            Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            return video.resolveActivity(getPackageManager()) != null ? video : null;
        }
        try {
            Intent photo = captureManager.dispatchTakePictureIntent(this);
            if (photo != null) {
                // the chooser starts it, so the camera apps get the output file granted here
                Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                List<ResolveInfo> cameras = getPackageManager()
                        .queryIntentActivities(photo, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : cameras) {
                    grantUriPermission(info.activityInfo.packageName, output,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            return photo;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String photoPath = captureManager.getCurrentPhotoPath();
        if (photoPath != null && new File(photoPath).length() > 0) {
            // the camera wrote the photo
            ArrayList<String> taken = new ArrayList<>();
            taken.add(photoPath);
            deliver(taken);
            return;
        }
        if (photoPath != null) {
            new File(photoPath).delete();
        }
        final List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        final boolean gifs = getIntent().getBooleanExtra(EXTRA_GIFS, false);
        // copying large videos must stay off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < uris.size(); i++) {
                    String path = copyToFile(uris.get(i), i, gifs);
                    if (path != null) {
                        paths.add(path);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(paths);
                    }
                });
            }
        }).start();
    }

    /** Answers the selection: the already selected files, then the new ones up to the maximum. */
    private void deliver(List<String> picked) {
        ArrayList<String> result = new ArrayList<>(selected);
        for (String path : picked) {
            if (result.size() >= maxCount) {
                break;
            }
            result.add(path);
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, result));
        }
        finish();
    }

    /**
     * Copies one picked item into the app's cache, keeping an extension that tells images from
     * videos. Null when it cannot be read, or for a GIF that is not wanted.
     */
    private String copyToFile(Uri uri, int index, boolean gifs) {
        ContentResolver resolver = getContentResolver();
        String mime = resolver.getType(uri);
        if (!gifs && "image/gif".equals(mime)) {
            return null;
        }
        String ext = mime != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) : null;
        if (TextUtils.isEmpty(ext)) {
            ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        if (TextUtils.isEmpty(ext)) {
            ext = images ? "jpg" : "mp4";
        }
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, "filepicker");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Each picked item comes back as a copy in this app's cache, named from the current time
        // and its index. The library's picker instead returns the paths of the files already on
        // the device.
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + "." + ext);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            out.delete();
            return null;
        }
    }
}
