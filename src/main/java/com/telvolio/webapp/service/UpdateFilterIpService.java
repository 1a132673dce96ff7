package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.model.IpRecord;
import com.telvolio.webapp.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Brings the IP filter list of ip.db up to date.
 * <p>
 * Asks the server ({@code api_updata}) for the list newer than the version in the extra "vno".
 * The answer is {@code {"vno":"3","list":["1.2.3.4", ...]}}: the newest version and, when that is
 * newer than the asked one, its complete list, which then replaces the table. The version is kept
 * in the preference "filter_vno".
 */
public class UpdateFilterIpService extends Service {

    private ExecutorService executor;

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
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        // A missing intent or extra counts as version "0", so any positive server version replaces
        // the list.
        final String vno = intent == null ? null : intent.getStringExtra("vno");
        DownloadAdveService.runThenStop(this, executor, startId, new DownloadAdveService.Work() {
            @Override
            public void run() throws Exception {
                update(TextUtils.isEmpty(vno) ? "0" : vno);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private void update(String vno) throws IOException {
        AppConfig config = AppConfig.getInstance(this);
        String url = config.apiUpdata;
        if (TextUtils.isEmpty(url) || MainApplication.getServerAPI() == null) {
            return;
        }
        Response<JsonObject> response = MainApplication.getServerAPI().getFilterIp(url, vno).execute();
        JsonObject body = response.body();
        // On a failed call, an empty body or a body without "vno", the table and the stored
        // version stay as they are.
        if (!response.isSuccessful() || body == null || !body.has("vno")) {
            return;
        }
        String newVno = body.get("vno").getAsString();
        // The versions are compared as numbers, so "10" is newer than "9". A version that does not
        // parse counts as 0 and is never newer.
        if (toVersion(newVno) <= toVersion(vno)) {
            return; // nothing newer
        }
        List<IpRecord> records = new ArrayList<>();
        // A newer version with a missing or non-array "list" empties the table.
        JsonArray list = body.has("list") && body.get("list").isJsonArray()
                ? body.getAsJsonArray("list") : new JsonArray();
        for (JsonElement item : list) {
            // JSON nulls and entries that are blank after trimming are skipped.
            String ip = item.isJsonNull() ? null : item.getAsString().trim();
            if (!TextUtils.isEmpty(ip)) {
                IpRecord record = new IpRecord();
                record.setIp(ip);
                records.add(record);
            }
        }
        // Delete runs before insert, so the new list replaces the old one instead of adding to it.
        MainApplication.ipDao.deleteAll();
        MainApplication.ipDao.insertAll(records);
        // Cleared after the table is written, so the next read sees the new rows.
        config.ipRecords = null; // read again on the next getIpRecords
        // The version is stored only once the table has been replaced.
        PreferenceUtils.put(this, "filter_vno", newVno);
    }

    private static long toVersion(String vno) {
        try {
            // " 3 " gives 3, while "3.1" gives 0.
            return Long.parseLong(vno.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
