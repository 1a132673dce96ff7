/*
 * Runs file downloads requested through start intents on a background executor, writes each
 * response body to external storage, shows progress in a notification and posts the outcome on
 * EventBus. onStartCommand picks a target directory from the "type" extra and hands each URL to
 * enqueueDownload. enqueueDownload wraps the URL in a DownloadTask and submits it to a
 * single-thread executor, so downloads run one at a time in submission order. Each task sends
 * start, progress and completion messages to progressHandler, which updates the shared
 * NotificationHelper on the handler's thread. A finished task decrements activeTasks and shuts the
 * executor down, and enqueueDownload builds a new executor when it finds the old one shut down.
 */
package com.telvolio.webapp.service;

import org.greenrobot.eventbus.EventBus;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadFileExcutorService extends Service {

    /**
     * Single worker executor; enqueueDownload and the task's finally block both use it while
     * holding the service's monitor, so a shutdown and a resubmit cannot interleave.
     */
    private ExecutorService executor;
    /**
     * Incremented once per queued download under the service's monitor; the new value becomes that
     * task's id.
     */
    private int taskCounter;
    private NotificationHelper notifier;
    /**
     * Request code for the notification's PendingIntent, taken from uptime when the service is
     * constructed and truncated to int; every notification from this instance uses the same code.
     */
    private int notificationId = (int) SystemClock.uptimeMillis();
    /**记录当前任务状态**/
    AtomicInteger activeTasks = new AtomicInteger();

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service, and notification updates happen there. arg1 selects the action: 0 shows the
     * download notification, 1 sets progress to arg2 percent, and 2 marks completion. Every
     * message sent here has what 0.
     */
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.arg1){
                case 0:
                    int id = msg.arg2;
                    String info = (String) msg.obj;
                    if(!TextUtils.isEmpty(info)){
                        // obj has the form "prefix-fileName,dirPath"; splitting at the last comma
                        // keeps commas in the file name inside the title, e.g.
                        // "p-a,b.zip,/sdcard/x" gives title "p-a,b.zip" and path "/sdcard/x".
                        String title = info.substring(0, info.lastIndexOf(","));
                        String absoluteFilePath = info.substring(info.lastIndexOf(",") + 1);
                        // A title over 40 chars becomes its first 30 chars, five dots and the text
                        // from its last dot on, e.g. a 45-char title ending in ".pdf" becomes 30
                        // chars + "....." + ".pdf".
                        if(title.length() > 40){
                            int dotIndex = title.lastIndexOf(".");
                            title = title.substring(0,30)+"....."+(dotIndex >= 0 ? title.substring(dotIndex) : "");
                        }

                        // Tapping the notification fires an ACTION_GET_CONTENT intent aimed at the
                        // download directory, accepting any MIME type.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setDataAndType(Uri.parse(absoluteFilePath),"*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                        notifier.show(pendingIntent,R.mipmap.ic_launcher,"您有一条新通知",title,"正在下载中",false, false,false,id);
                    }
                    break;
                case 1:
                    int progress = msg.arg2;
                    // Determinate bar out of 100, with arg2 as the current percent.
                    notifier.setProgress(100, progress,false);
                    break;
                case 2:
                    notifier.complete("下载完成");
                    break;
            }

        }
    };

    public DownloadFileExcutorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // taskCounter is still 0 at this point, so the helper is created with 0.
        notifier = new NotificationHelper(this,taskCounter);
        // One worker thread: queued downloads run strictly one after another.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent queues nothing.
        if (intent == null) return START_STICKY_COMPATIBILITY;
        Bundle extras = intent.getExtras();
        // Type 1 saves into a folder named after the package under external storage, type 2 saves
        // into the "path" extra under external storage, and any other value, including a missing
        // one (0), queues nothing.
        int taskType = extras.getInt("type");

        switch (taskType){
            case 1:
                ArrayList<String> urls = extras.getStringArrayList("urls");
                for (String url : urls) {
                    enqueueDownloadToDefault(url);
                    activeTasks.addAndGet(1);
                }
                break;
            case 2:
                ArrayList<String> downUrls = extras.getStringArrayList("urls");
                String path = extras.getString("path");
                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+
                        File.separator + path;
                // Rejects a path that canonicalises outside external storage, e.g. "../data"; the
                // whole request is then dropped without posting any event.
                if (!isInsideDir(Environment.getExternalStorageDirectory(), new File(savePath))) {
                    break;
                }
                for (String url : downUrls) {
                    enqueueDownloadTo(url,savePath);
                    activeTasks.addAndGet(1);
                }
                break;
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running download and drops the queued ones, which then never
        // run and post no event.
        executor.shutdownNow();
    }



    /**判断目标路径是否位于基准目录之内**/
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Compares canonical paths, so ".." and symlinks are resolved first; the appended
            // separator stops a base of "/sdcard" from matching "/sdcard2". Any IOException counts
            // as outside.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**下载文件到指定目录**/
    private synchronized void enqueueDownload(String url,String saveDir,String fileName){
        // Holds the same monitor as the task's finally block, so the shutdown there cannot land
        // between the isShutdown check and execute; a shut-down executor is replaced before the
        // task is submitted.
        taskCounter ++;
        DownloadTask downloadTask = new DownloadTask(url,saveDir,fileName,taskCounter);
        if(executor.isShutdown()){
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(downloadTask);
    }


    /**下载到指定目录**/
    private void enqueueDownloadTo(String url,String savePath){
        String fileName = url.substring(url.lastIndexOf("/"));
        enqueueDownload(url, savePath,fileName);
    }


    /**下载到默认目录**/
    private void enqueueDownloadToDefault(String url){
        String fileName = url.substring(url.lastIndexOf("/"));
        // The default target is <external storage>/<package name>.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +getPackageName();
        enqueueDownload(url,savePath,fileName);
    }


    /**下载任务**/
    class DownloadTask implements Runnable {

        String url;
        String saveDir;
        String fileName;
        int taskId;

        public DownloadTask(String url, String saveDir, String fileName, int taskId) {
            this.url = url;
            this.saveDir = saveDir;
            this.fileName = fileName;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            URL url = null;
            HttpURLConnection conn = null;
            InputStream fis = null;
            FileOutputStream fos = null;

            try {
                url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // The connect timeout is 10 s and each blocking read may wait 5 s; exceeding
                // either throws an IOException and takes the failure path below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                // Only a 200 response is downloaded; any other status posts a failure event
                // without showing a notification.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fis = conn.getInputStream();
                    // This is -1 when the server sends no Content-Length. The computed percent is
                    // then negative, never rises above lastFraction, and no progress messages are
                    // sent.
                    int max = conn.getContentLength();
                    File dirFile = new File(saveDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    File file = new File(dirFile, this.fileName);
                    // A URL ending in "/.." resolves to the parent of saveDir and is rejected
                    // here, which fails the task through the IOException branch.
                    if (!isInsideDir(dirFile, file)) {
                        throw new IOException("Invalid file name: " + this.fileName);
                    }
                    fos = new FileOutputStream(file);
                    Message handlerMsg = progressHandler.obtainMessage();
                    handlerMsg.arg1 = 0;
                    // Start message: arg1 is 0 and obj is the prefix, the file name and the
                    // directory, joined for the handler to split at the last comma.
                    handlerMsg.obj = "正在下载-"+fileName+","+dirFile;
                    progressHandler.sendMessage(handlerMsg);

                    byte[] buffer = new byte[1024*10];
                    int len,total = 0;
                    int lastFraction = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        total += len;
                        // Truncated percent, e.g. 51,200 of 204,800 bytes gives 25. An update is
                        // sent only when the integer percent rises or equals 100, so a file yields
                        // at most about a hundred progress messages.
                        int fraction = (int) ((((float) total / (float) max) * 100));
                        if (fraction > lastFraction || fraction == 100) {
                            // obtainMessage(what 0, arg1 1, arg2 fraction) builds a progress
                            // update.
                            progressHandler.sendMessage(progressHandler.obtainMessage(0,1,fraction));
                            lastFraction = fraction;
                        }
                    }
                    fos.flush();

                    Message msg = progressHandler.obtainMessage();
                    msg.arg1 = 2;

                    try {
                        // The completion message is held back 400 ms after the last write, and an
                        // .apk is handed to the installer before that message is sent.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(file.getAbsoluteFile().getAbsolutePath().endsWith(".apk")){
                        AndroidUtils.installApk(DownloadFileExcutorService.this,file);
                    }
                    progressHandler.sendMessage(msg);
                    postDownloadEvent(1,this.url);
                } else {
                    postDownloadEvent(0,this.url);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                postDownloadEvent(0,this.url);
            } catch (IOException e) {
                e.printStackTrace();
                // Drops start and progress messages still queued (all use what 0), so none can
                // arrive after the completion message sent next.
                progressHandler.removeMessages(0);
                Message msg = progressHandler.obtainMessage();
                msg.arg1 = 2;
                progressHandler.sendMessage(msg);
                postDownloadEvent(0,this.url);
            } finally {
                try {
                    if(fos!=null)fos.close();
                    if(fis!=null)fis.close();
                    if(conn!=null) conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Same monitor as enqueueDownload. shutdown still lets already-queued tasks finish
                // but refuses new ones, so the next enqueue builds a fresh executor.
                synchronized (DownloadFileExcutorService.this) {
                    activeTasks.addAndGet(-1);
                    if(activeTasks.get() >= 0){
                        executor.shutdown();
                    }
                }
            }
        }

    }

    /**发送eventbus通知文件下载结果**/
    private void postDownloadEvent(int taskStatus,String url){
        // flag1 tags the event for subscribers; flage2 is 1 for a saved file and 0 for any
        // failure, and the URL is the payload.
        EventBusMessage message = new EventBusMessage();
        message.flag1 = "js_download";
        message.flage2 = taskStatus;
        message.setObject(url);
        EventBus.getDefault().post(message);
    }


}
