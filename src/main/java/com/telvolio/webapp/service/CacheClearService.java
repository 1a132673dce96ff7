/*
 * A started service that runs clearCache on a background thread and then stops itself for that
 * start. clearCache reads the config, gathers every file under the app cache path and the internal
 * cache dir, deletes files past the age limit, then deletes the oldest remaining files until their
 * total size fits the limit. Directories themselves are never deleted.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Clears the cache at start when automatic clearing is on (is_clear_cache and IsAutoClearCache).
 * <p>
 * Works on the app cache ({@link AppPaths#cachePath}) and the internal cache folder, where the
 * WebView keeps its HTTP cache: files older than {@code cacheTimeMillis} are deleted (-1 = no age
 * limit), then, while the cache is larger than {@code cacheLimitSize} MB, the oldest files go.
 */
public class CacheClearService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The file walk runs off the main thread. Exceptions are caught and logged so that
        // stopSelf still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Passing startId stops the service only if no newer start has arrived meanwhile.
                stopSelf(startId);
            }
        }, "cache-clear").start();
        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    private void clearCache() throws IOException {
        AppConfig config = AppConfig.getInstance(this);
        if (!config.clearCacheEnabled || !config.autoClearCache) {
            return;
        }
        // Canonical paths in a LinkedHashSet ensure the same directory given twice is walked only
        // once.
        Set<File> roots = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(AppPaths.cachePath)) {
            roots.add(new File(AppPaths.cachePath).getCanonicalFile());
        }
        roots.add(getCacheDir().getCanonicalFile());

        List<File> files = new ArrayList<>();
        for (File root : roots) {
            collectFiles(root, files);
        }

        long now = System.currentTimeMillis();
        List<File> kept = new ArrayList<>();
        for (File file : files) {
            // A cacheTimeMillis of 0 or less (such as -1) disables the age rule. Example: with a
            // 7-day limit, a file last modified 8 days ago is deleted.
            boolean expired = config.cacheTimeMillis > 0 && now - file.lastModified() > config.cacheTimeMillis;
            // Files whose delete fails stay in kept, so they still count toward the size total.
            if (!(expired && file.delete())) {
                kept.add(file);
            }
        }

        if (config.cacheLimitSize > 0) {
            // Converts MB to bytes in long arithmetic; for example, 50 gives 52428800.
            long limit = config.cacheLimitSize * 1024L * 1024L;
            long total = 0;
            for (File file : kept) {
                total += file.length();
            }
            Collections.sort(kept, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // Walks from oldest to newest and stops once the total is at or under the limit. A
            // failed delete leaves the total unchanged, and the loop moves on to the next file.
            for (int i = 0; i < kept.size() && total > limit; i++) {
                File file = kept.get(i);
                long length = file.length();
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing, unreadable or non-directory root, which is then
        // skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }
}
