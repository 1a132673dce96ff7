package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.SerializeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Fetches the current splash ad from the server ({@code api_adve}) and downloads its image or
 * video, so the next start can show it offline.
 * <p>
 * Once the file is complete, the preference "advObject" holds the serialised {@link AdveMode} and
 * "advName" the local path of the file. A server error or no current ad changes nothing.
 */
public class DownloadAdveService extends Service {

    /**
     * One worker thread per service instance, so starts that arrive close together run one after
     * another and never write the same .part file at once.
     */
    private ExecutorService executor;

    /**
     * Starts the ad refresh.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, DownloadAdveService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The refresh does network and file I/O, which Android does not allow on the main thread,
        // so it runs on the executor.
        runThenStop(this, executor, startId, new Work() {
            @Override
            public void run() throws Exception {
                refreshAd();
            }
        });
        // If the process is killed, the system does not restart the service, and the ad waits for
        // the next start.
        return START_NOT_STICKY;
    }

    /** Work of a service that may throw. */
    interface Work {
        void run() throws Exception;
    }

    /**
     * Runs work on executor, printing what it throws, then stops startId of service; also used by
     * UpdateFilterIpService.
     */
    static void runThenStop(Service service, ExecutorService executor, int startId, Work work) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Exception e) {
                    // Caught so that stopSelf below still runs after a failed refresh.
                    e.printStackTrace();
                }
                // stopSelf(startId) stops the service only when startId is the latest start, so an
                // earlier run ending does not stop a later queued one.
                service.stopSelf(startId);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued work still runs, but new work is refused.
        executor.shutdown();
    }

    private void refreshAd() throws Exception {
        String url = AppConfig.getInstance(this).apiAdve;
        if (TextUtils.isEmpty(url) || MainApplication.getServerAPI() == null) {
            return;
        }
        // This call is synchronous. A network failure throws, runThenStop prints it, and the
        // stored ad stays as it was.
        Response<AdveMode> response = MainApplication.getServerAPI().getAdve(url).execute();
        if (!response.isSuccessful()) {
            return;
        }
        AdveMode adveMode = response.body();
        if (adveMode == null || adveMode.getDatas() == null
                || TextUtils.isEmpty(adveMode.getDatas().getAd_file())) {
            return; // no current ad: the stored one stays
        }
        String oldPath = (String) PreferenceUtils.get(this, "advName", "");
        String fileUrl = adveMode.getDatas().getAd_file();
        File target = new File(adDir(), localName(fileUrl));
        // With the same URL and the file still present, the stored file is reused without
        // downloading.
        if (!target.getAbsolutePath().equals(oldPath) || !target.exists()) {
            download(fileUrl, target);
        }
        // The preferences change only once the file is in place, so the splash never points at an
        // incomplete file. If download throws, nothing below runs.
        PreferenceUtils.put(this, "advObject", SerializeUtils.serialize(adveMode));
        PreferenceUtils.put(this, "advName", target.getAbsolutePath());
        // The old file is deleted only after the preferences point elsewhere. removeFile skips the
        // empty default path.
        if (!target.getAbsolutePath().equals(oldPath)) {
            removeFile(oldPath);
        }
    }

    /** Folder of the ad files, outside the cache that CacheClearService empties. */
    private File adDir() {
        // getExternalFilesDir returns null when external storage is unavailable, and internal
        // storage is used then.
        File dir = getExternalFilesDir("adve");
        if (dir == null) {
            dir = new File(getFilesDir(), "adve");
        }
        dir.mkdirs();
        return dir;
    }

    /** A file name per ad URL that keeps its extension (the splash tells videos by it too). */
    private static String localName(String fileUrl) {
        // The query is not part of the last segment, so ".../b/splash.mp4?v=2" gives "splash.mp4"
        // and the extension ".mp4". A name whose only dot is its first character gets no
        // extension.
        String last = Uri.parse(fileUrl).getLastPathSegment();
        String ext = "";
        if (last != null && last.lastIndexOf('.') > 0) {
            ext = last.substring(last.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        }
        // toHexString prints the hash unsigned, so a hash of -1 gives "ffffffff" and the name
        // "adve_ffffffff.mp4".
        return "adve_" + Integer.toHexString(fileUrl.hashCode()) + ext;
    }

    /** Downloads to a temporary file first, so a broken download never replaces a good ad. */
    private static void download(String fileUrl, File target) throws IOException {
        // The .part file is in the same folder as the target, so renameTo does not cross file
        // systems.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        connection.setConnectTimeout(15000);
        // The read timeout limits each wait for data, not the whole download.
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + fileUrl);
            }
            // The streams close before the rename, so the file is complete when it is moved.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // renameTo reports failure by returning false rather than by throwing.
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part + " to " + target);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the .part file no longer exists, so this only removes what
            // a failed download left behind.
            part.delete();
        }
    }

    private static void removeFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }
}
