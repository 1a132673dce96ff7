/*
 * Sets up process-wide services when the app process starts and exposes them through static
 * fields. onCreate first loads the XML configuration from assets into the AppConfig singleton. It
 * then opens the IP database, registers crash reporting, builds the Retrofit API client,
 * optionally initialises the X5 web environment and records cache and download directories in
 * AppPaths. The order matters: initX5 reads webType from the configuration that loadConfig has
 * just installed. Other code reaches the results through ipDao, getServerAPI and AppPaths.
 */
package com.telvolio.webapp;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.api.ServerApi;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.IpDaoBuilder;
import com.telvolio.webapp.db.IpModelDao;
import com.telvolio.webapp.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 程序启动入口
 *
 */
public class MainApplication extends Application {
    /**
     * DAO over the ip.db database, assigned in initDatabase during onCreate and null before that.
     */
    public static IpModelDao ipDao;
    /**
     * 服务端网络请求接口
     */
    private static ServerApi serverApi;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here because attachBaseContext precedes onCreate, so classes in secondary dex files
        // are available once onCreate starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true reads the plain _app_config.xml asset; this must run before initX5, which
        // reads AppConfig.webType.
        loadConfig(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // An empty VmPolicy builder enables no detections, so the VM policy in effect from
            // here on checks nothing.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        initDatabase();
        initCrashReport();
        //网络拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and bodies for every call made
        // through this client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        //通过okhttp3构造网络请求通道
        OkHttpClient client = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform default verifier, so host-name checks match
                        // those of HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .addInterceptor(interceptor)
                .build();
        // Lenient parsing lets Gson accept loosely formatted JSON in responses instead of failing
        // on it.
        Gson gson = new GsonBuilder().setLenient().create();
        serverApi = new Retrofit.Builder()
                .baseUrl("http://www.app-server.example")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(ServerApi.class);

        initX5();
        // getExternalCacheDir returns null when external storage is unavailable; in that case, or
        // when the path is empty, the internal cache directory is used.
        String cachePath = getExternalCacheDir() == null ? null : getExternalCacheDir().getAbsolutePath();
        AppPaths.cachePath = TextUtils.isEmpty(cachePath) ? getCacheDir().getAbsolutePath() : cachePath;
        // Same fallback for downloads: the download subfolder goes under internal files when the
        // external files directory is null, and mkdirs leaves an existing folder as it is.
        File downloadDir = new File(getExternalFilesDir(null) == null ? getFilesDir() : getExternalFilesDir(null), "download");
        downloadDir.mkdirs();
        AppPaths.downloadDir = downloadDir.getAbsolutePath();
    }

    /**
     * Reads the whole asset into memory, decrypts it through StorageUtils.decrypt unless debug is
     * set, then deserialises it with XStream into a new AppConfig that replaces the current one.
     * Each stage catches its own failure and shows a Toast; a failed parse leaves the previous
     * AppConfig installed.
     */
    private void loadConfig(boolean debug) {
        StringBuffer sb = null;
        try {
            String fileName;
            // debug picks the plain asset; otherwise the encrypted app_config.xml is read and
            // decrypted below.
            fileName = debug ? "_app_config.xml" : "app_config.xml";
            InputStream is = getAssets().open(fileName);
            sb = new StringBuffer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            is.close();
            // 一次性按 UTF-8 解码，避免多字节字符被 1KB 分块截断
            sb.append(new String(bos.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "资源文件错误", Toast.LENGTH_SHORT).show();
        }
        StringBuffer sbContent = new StringBuffer();
        if (!debug) {
            try {
                // 解密
                sbContent.append(StorageUtils.decrypt(sb.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "解密错误！", Toast.LENGTH_SHORT).show();
            }
        } else {
            sbContent.append(sb.toString());
        }
        try {
            XStream xStream = new XStream(new DomDriver());
            // The current singleton is fetched before parsing so its uiConfig can be moved onto
            // the new instance.
            AppConfig previousConfig = AppConfig.getInstance(this);
            xStream.processAnnotations(previousConfig.getClass());
            xStream.autodetectAnnotations(true);
            // XML elements with no matching AppConfig field are skipped instead of raising an
            // error.
            xStream.ignoreUnknownElements();
            // 新配置沿用之前配置中的uiConfig
            AppConfig appConfig = (AppConfig) xStream.fromXML(sbContent.toString());
            appConfig.uiConfig = previousConfig.uiConfig;
            // load and setInstance run only after fromXML succeeds, so a malformed document never
            // replaces the existing configuration.
            appConfig.load(this);
            AppConfig.setInstance(appConfig);
        } catch (Exception e) {
            Toast.makeText(this, "解密后xml文件错误！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 初始化X5内核
     */
    private void initX5() {
        String webType = AppConfig.getInstance(this).webType;
        // An empty webType counts as "0". Only "1" initialises the X5 environment; for example,
        // "2" leaves it uninitialised.
        webType = TextUtils.isEmpty(webType) ? "0" : webType;
        if ("1".equals(webType)) {
            QbSdk.initX5Environment(this, null);
        }
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // The inside_version_code string resource is reported as the app version.
        strategy.setAppVersion(getResources().getString(R.string.inside_version_code));
        strategy.setAppPackageName(getPackageName());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    public static ServerApi getServerAPI() {
        return serverApi;
    }

    private void initDatabase() {
        IpDaoBuilder.IpDbHelper ipDbHelper = new IpDaoBuilder.IpDbHelper(this, "ip.db");
        // Opening a writable database here lets the helper create or upgrade ip.db during startup
        // rather than on first use.
        SQLiteDatabase writableDatabase = ipDbHelper.getWritableDatabase();

        // The DAO from this session is kept in the static ipDao for the rest of the process.
        ipDao = new IpDaoBuilder(writableDatabase)
                .newSession()
                .getIpModelDao();

    }

}
