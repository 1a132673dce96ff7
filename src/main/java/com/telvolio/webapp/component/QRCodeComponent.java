package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.telvolio.webapp.common.AppPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes: scanning with the camera ({@link QRScanActivity}) and reading a code from an image.
 */
public class QRCodeComponent {

    /**
     * Request code under which the scan result comes back to the caller's onActivityResult.
     */
    public static final int REQUEST_SCAN = 1000;
    /** Local broadcast with the text read from an image (extra "result", null when none). */
    public static final String ACTION_IMAGE_RESULT = "com.momo.zxing.utils.LongClickImage";
    /** Longest side an image is decoded at. */
    private static final int MAX_SIDE = 1024;

    private QRCodeComponent() {
    }

    /** Opens the scanner; the result (extras "data" and "callback") comes back for request 1000. */
    public static void open(Activity activity, String callback) {
        Intent intent = new Intent(activity, QRScanActivity.class);
        intent.putExtra(QRScanActivity.EXTRA_CALLBACK, callback);
        intent.putExtra(QRScanActivity.EXTRA_TITLE, AppPaths.scanTitle);
        activity.startActivityForResult(intent, REQUEST_SCAN);
    }

    /**
     * Reads the QR code in the image at url (http(s), file, data: URI or a local path) on a worker
     * thread, and sends the text as {@link #ACTION_IMAGE_RESULT}.
     */
    public static void image(Activity activity, final String url) {
        // The application context outlives the activity, so the broadcast can still go out after
        // the activity has finished.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the image cannot be loaded, has no code, or a read or Base64
                // error is caught. The broadcast is sent in every case, then with a null result.
                String text = null;
                try {
                    Bitmap bitmap = loadBitmap(url);
                    if (bitmap != null) {
                        text = decode(bitmap);
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(ACTION_IMAGE_RESULT);
                intent.putExtra("result", text);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }).start();
    }

    private static Bitmap loadBitmap(String url) throws IOException {
        if (url == null) {
            return null;
        }
        byte[] bytes;
        if (url.startsWith("data:")) {
            // Everything after the first comma is decoded as Base64. With no comma, indexOf gives
            // -1 and the whole string is decoded.
            bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        } else {
            // Only strings starting with "/" are opened as files. Everything else, file: URLs
            // included, goes through URL.openStream.
            InputStream in = url.startsWith("/") ? new FileInputStream(new File(url)) : new URL(url).openStream();
            try {
                bytes = readAll(in);
            } finally {
                in.close();
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        // Doubles the sample until the longest side fits in MAX_SIDE. For example, 4000x3000 gives
        // 2 (2000 > 1024), then 4 (1000). When the bytes are no image, the sizes are -1, the loop
        // stays at 1 and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Returns the text of the code in the bitmap, or null when there is none. */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // After sampling, each side is at most 1024, so this array stays bounded.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Spends more time for a better chance of a read; acceptable because this runs on the
        // worker thread.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
