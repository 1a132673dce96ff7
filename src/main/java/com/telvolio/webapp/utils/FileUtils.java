package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads of images and files on a worker thread. The callback runs on that worker thread.
 */
public final class FileUtils {

    /** Told where a download went: a path, "" on failure, or the list of paths. */
    public interface DownloadCallback {
        void getDownPath(String path);

        void onDownPath(List<String> paths);
    }

    /**
     * A cached pool gives each call an idle or new thread, so downloads run side by side and a
     * slow one never holds up another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private FileUtils() {
    }

    /** Saves an image to the shared pictures folder, then calls getDownPath(path), or "" on failure. */
    public static void download(Context context, final String url, final DownloadCallback callback) {
        // The folder and file name are fixed on the caller's thread before the task runs. Only the
        // network and disk work happens on the worker.
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The extension comes from the URL's last path segment, with any query ignored. For
        // example, ".../cat.PNG?v=2" gives "<millis>.png", and an unknown or missing extension
        // gives "<millis>.jpg".
        final String name = System.currentTimeMillis() + "." + extension(url, "jpg");
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                callback.getDownPath(save(url, dir, name));
            }
        });
    }

    /** Saves url as dir/name, then calls getDownPath(path), or "" on failure. */
    public static void download(final String url, final String dir, final String name, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null dir reports "" without touching the network.
                callback.getDownPath(dir == null ? "" : save(url, new File(dir), name));
            }
        });
    }

    /** Saves each url into dir, then calls onDownPath with the saved paths (empty when none was saved). */
    public static void downloadFiles(final String[] urls, final String dir, final DownloadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                if (dir != null && urls != null) {
                    // The whole batch shares one stamp, and the index keeps names apart within it,
                    // as in "<stamp>_0.jpg" and "<stamp>_1.png". A failed URL is only skipped, so
                    // paths can be shorter than urls and its indexes need not line up.
                    long stamp = System.currentTimeMillis();
                    for (int i = 0; i < urls.length; i++) {
                        String name = stamp + "_" + i + "." + extension(urls[i], "jpg");
                        String path = save(urls[i], new File(dir), name);
                        if (!TextUtils.isEmpty(path)) {
                            paths.add(path);
                        }
                    }
                }
                callback.onDownPath(paths);
            }
        });
    }

    /** Downloads url into dir/name; returns the file's path, or "" on failure. */
    private static String save(String url, File dir, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return "";
        }
        HttpURLConnection conn = null;
        // Only the last segment of name is kept, so a name holding separators still lands directly
        // in dir.
        File file = new File(dir, new File(name).getName());
        try {
            // The folder is created on demand. If it is missing and cannot be made, the result is
            // "".
            if (!dir.exists() && !dir.mkdirs()) {
                return "";
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 10 s. The 15 s read timeout applies to each read, not to the
            // whole download.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Only a 200 response is saved. Any other status returns "" before a file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes a partly written file so that a failure leaves nothing behind. If the file
            // was never created, this does nothing.
            file.delete();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The extension of the URL's file name when it is a known type, else def. */
    private static String extension(String url, String def) {
        if (url == null) {
            return def;
        }
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null || path.lastIndexOf('.') < 0) {
            return def;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        // Keeps only extensions MimeTypeMap knows, lowercased first, so "PNG" is accepted as
        // "png".
        return MimeTypeMap.getSingleton().hasExtension(ext) ? ext : def;
    }
}
