/*
 * Runs the launch screen, which leads to a guide pager, an image or video ad with a countdown, or
 * straight to MainActivity. onCreate compares the installed version code with the one saved under
 * "isfirst". A mismatch goes through routeByState as a first launch; a match reads the ad settings
 * and then either counts down or leaves the timing to the video callbacks. The countdown is a
 * Timer that posts whole seconds to handler, and its tick 1 routes onward. Skip, ad clicks, guide
 * completion and video callbacks are the other exits. launcherTime, adveMode and adDelayTime are
 * shared across these paths, so readAdConfig must run before showAd and startCountdown.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.startup.StartupTask;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.HandlerUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.SerializeUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.video.VideoPlayerListener;
import com.telvolio.webapp.views.GuideViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 软件启动页面, 首次运行加载引导界面
 *
 */

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, VideoPlayerListener, GuideViewPager.LastPageListener {
    /**
     * Remaining wait in milliseconds; it is static, so every instance in the process shares the
     * same value.
     */
    public static long launcherTime = 0;
    private TexureviewVideo videoView;
    /**
     * Stays true unless showAd starts a video ad; onPause and the skip button use it to choose
     * between the video and the timer.
     */
    private boolean isNotVideo = true;
    private TextView skipButton;
    private ImageView adImage;
    private List<String> guideNames;
    private GuideViewPager guidePager;
    private List<Integer> guideImageIds = new ArrayList<>();
    private Timer timer;
    /**
     * Seconds value of the first countdown tick, for example 3 for launcherTime 3000; the handler
     * shows the ad when that tick arrives.
     */
    private long firstTick;
    private boolean adEnabled;
    private boolean guideEnabled;
    private AdveMode adveMode;
    /**
     * Ad delay taken from the stored ad data. It is 0 when no ad data is stored and -1 for video
     * ads, so the handler's delayed showAd runs only for positive values.
     */
    private long adDelayTime;
    /**
     * Version code stored under "isfirst" after a first run or a finished guide; it is 0 when
     * nothing has been stored.
     */
    private int savedVersionCode;
    private AppConfig config;

    /**
     * msg.what carries either the whole seconds left in the countdown or the progress values sent
     * by onProgress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time = msg.what;
            LogUtils.debug("time:   " + time);
            //广告类型为0时在倒计时开始时显示广告
            if (AppConfig.getInstance(SplashActivity.this).adveType.equals("0") && time == firstTick) {
                if (adDelayTime > 0)
                    showAd();
            }
            if (time == 0) {
                skipButton.setVisibility(View.GONE);
            }
            if (time > 0) {
                skipButton.setVisibility(View.VISIBLE);
            }
            skipButton.setText(time + "s " + "跳过");
            // Tick 1 ends the countdown only when no video ad applies: there is no ad data, the ad
            // is an image, or no ad file name is stored. Video ads leave the routing to
            // onCompletion or the skip button.
            if (time == 1 && (adveMode == null || adveMode.getDatas().getIs_video() == 0
                    || TextUtils.isEmpty((String) PreferenceUtils.get(SplashActivity.this, "advName", "")))) {
                if (timer != null)
                    timer.cancel();
                if (config.guideEvery) {
                    routeByState(SplashRoute.GUIDE);
                } else {
                    goToMain();
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppConfig.getInstance(getApplicationContext());
        setContentView(R.layout.activity_splash);

        skipButton = findViewById(R.id.btnSkip);
        skipButton.getBackground().setAlpha(100);//0~255透明度值
        skipButton.setOnClickListener(this);

        // The default of 0 makes a fresh install differ from any nonzero version code.
        savedVersionCode = (int) PreferenceUtils.get(this, "isfirst", 0);
        adEnabled = config.adveEnabled;//是否启用广告
        guideEnabled = config.guideImagesEnabled;//是否启用引导页
        adImage = findViewById(R.id.ivAdvertisement);

        // A version mismatch (fresh install or upgrade) takes the first-launch route; otherwise
        // the ad settings are loaded and the ad is shown at once.
        if (AndroidUtils.getVersionCode(this) != savedVersionCode) {
            //如果版本更新-----引导页和广告页都要显示
            routeByState(SplashRoute.FIRST_LAUNCH);
        } else if (AndroidUtils.getVersionCode(this) == savedVersionCode) {
            readAdConfig();
            //显示广告信息
            showAd();
            //没有广告、图片广告或广告文件不存在时按启动时间进入主页
            if (adveMode == null || adveMode != null && adveMode.getDatas().getIs_video() == 0
                    || TextUtils.isEmpty((String) PreferenceUtils.get(SplashActivity.this, "advName", ""))) {
                // With no configured wait, the app goes straight to MainActivity; otherwise the
                // Timer counts down from launcherTime. When a video ad applies, neither happens
                // here and the video callbacks drive the exit.
                if (launcherTime <= 0) {
                    goToMain();
                } else {
                    //启动倒计时
                    startCountdown();
                }
            }
        }
        //无网络不下载广告
        if (adEnabled && AndroidUtils.getNetworkType(this) != NetworkUtils.NONE)
            startAdDownload();
        // The IP filter update service receives the last stored "filter_vno" (default "0") and is
        // started only if it is not already running.
        if (!AndroidUtils.isServiceRunning(this, UpdateFilterIpService.class)) {
            String vno = (String) PreferenceUtils.get(this, "filter_vno", "0");
            Intent intent = new Intent(this, UpdateFilterIpService.class);
            intent.putExtra("vno", vno);
            startService(intent);
        }
        //清理缓存
        if (!AndroidUtils.isServiceRunning(this, CacheClearService.class) && config.clearCacheEnabled) {
            startService(new Intent(this, CacheClearService.class));
        }
    }

    //路由状态,1:首次启动  0:非首次启动
    private static final class SplashRoute {
        private static final int FIRST_LAUNCH = 1;
        private static final int GUIDE = 0;
    }

    /**
     * Shows the guide whenever it is enabled and the configured image-name list is non-empty,
     * whatever the route. Otherwise FIRST_LAUNCH goes to startFirstRun and GUIDE goes to
     * MainActivity.
     */
    private void routeByState(int route) {
        if (guideEnabled) {
            if (config.guideImages != null) {
                //得到引导页资源文件的名字
                guideNames = config.guideImages.getItem();
            }
            if (guideNames == null || (guideNames != null && guideNames.isEmpty())) {
                if (route == SplashRoute.FIRST_LAUNCH) {
                    startFirstRun();
                } else {
                    goToMain();
                }
            } else {
                //首次启动，显示引导页
                showGuide();
            }
        } else {
            if (route == SplashRoute.FIRST_LAUNCH) {
                startFirstRun();
            } else {
                // 不管 非首次启动和升级后更新 直接进入主页面
                goToMain();
            }
        }
    }

    /*
     * 首次启动  更新版本后安装立即启动
     * */
    private void startFirstRun() {
        // Loads the timing and ad data, shows the ad and starts the countdown. It then saves the
        // current version code so the next launch takes the normal path.
        readAdConfig();
        skipButton.setVisibility(View.VISIBLE);
        showAd();
        startCountdown();
        PreferenceUtils.put(this, "isfirst", AndroidUtils.getVersionCode(this));// 获取当前版本号，存入SP
    }

    private void readAdConfig() {
        // 应用启动到进入主页面停顿的时间
        String startPageTime = config.startPageTime;
        if (!TextUtils.isEmpty(startPageTime)) {
            try {
                //发包最短时间停留大于0,进行时间转换
                int launcherTimeInt = Integer.parseInt(startPageTime) * 1000;
                if (launcherTimeInt >= 0) {
                    launcherTime = launcherTimeInt;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (adEnabled) {
            try {
                String adv = (String) PreferenceUtils.get(this, "advObject", "");
                if (!TextUtils.isEmpty(adv)) {
                    // The ad object is kept in preferences as a serialized string under
                    // "advObject"; deserialising it rebuilds the AdveMode.
                    adveMode = (AdveMode) SerializeUtils.deserialize(adv);
                    // 从adveMode中取出广告延迟时间
                    adDelayTime = adveMode.getDatas().getAd_delay_time();
                } else {
                    adDelayTime = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (adveMode != null) {
                // Image ads extend the wait by the ad delay, added as milliseconds. For example,
                // startPageTime "3" with a delay of 2000 gives launcherTime 5000, a countdown from
                // 5. Video ads set adDelayTime to -1 instead.
                if (adveMode.getDatas().getIs_video() == 0) {//是图片
                    // 图片广告时长 = 应用启动至进入主页面的总时长 + 广告时长
                    launcherTime += adDelayTime;
                } else if (adveMode.getDatas().getIs_video() == 1) {//是视频
                    adDelayTime = -1;
                }

            }
        }
    }

    /**
     * 下载广告资源
     */
    private void startAdDownload() {
        // Repeats the network and enabled checks, so the method returns without starting
        // DownloadAdveService when either check fails.
        if (AndroidUtils.getNetworkType(this) == NetworkUtils.NONE || !adEnabled) {
            return;
        }
        DownloadAdveService.start(this);
    }

    /**
     * 显示引导界面
     */
    public void showGuide() {
        guidePager = findViewById(R.id.page);
        //防止进入应用显示广告背景
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.setVisibility(View.GONE);
        }
        if (adImage.getVisibility() == View.VISIBLE) {
            adImage.setVisibility(View.GONE);
        }
        skipButton.setVisibility(View.GONE);
        guidePager.setVisibility(View.VISIBLE);

        // Each configured name is turned into a drawable id in order, and the adapter shows one
        // page per id.
        for (String name : guideNames) {
            //根据引导图片的名字, 获得引导图资源ID
            int id = ResourceUtils.getDrawableId(this, name);
            guideImageIds.add(id);
        }
        guidePager.setAdapter(new GuidePagerAdapter());
        guidePager.setLastPagerListener(this);
        // Setting the offscreen limit to the page count keeps every guide page loaded once it has
        // been created.
        guidePager.setOffscreenPageLimit(guideImageIds.size());
    }

    /**
     * Does nothing unless ads are enabled and readAdConfig found ad data. With a stored file name
     * and mounted external storage, it plays the video or loads the image file. With no file name,
     * it only reveals the ad image and skip views.
     */
    private void showAd() {
        if (adEnabled && adveMode != null) {
            if (!TextUtils.isEmpty((String) PreferenceUtils.get(this, "advName", ""))) {
                String advName = (String) PreferenceUtils.get(this, "advName", "");
                String state = EnvironmentCompat.getStorageState(getExternalCacheDir());
                // "mounted" is the value of Environment.MEDIA_MOUNTED.
                if ("mounted".equals(state)) {
                    if (adveMode.getDatas().getIs_video() == 1) {
                        isNotVideo = false;
                        videoView = findViewById(R.id.video);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setUrl(advName);
                        videoView.setListener(this);
                    } else {
                        adImage.setVisibility(View.VISIBLE);
                        try {
                            File advFile = new File(advName);
                            // A missing file leaves the image view empty and without a click
                            // listener.
                            if (advFile.exists()) {
                                RequestOptions options = new RequestOptions().centerCrop();
                                Glide.with(this).load(advFile).apply(options).into(adImage);
                                adImage.setOnClickListener(this);
                                skipButton.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                adImage.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The Timer fires at once and then every second on its own thread; sending messages through
     * handler moves the UI work onto the main thread.
     */
    private void startCountdown() {
        timer = new Timer();
        firstTick = launcherTime / 1000;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int time = 1;
                // Sends the whole seconds and then subtracts one second. For example, launcherTime
                // 2500 sends 2, then 1, leaving 500. Below 1000 but not negative, every tick sends
                // 1 again.
                if (launcherTime >= 1000) {
                    if (launcherTime > 0) {
                        time = (int) (launcherTime / 1000);
                        launcherTime -= 1000;
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(time);
                    }
                } else {
                    if (launcherTime >= 0 && handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 进入主界面
     */
    private void goToMain() {
        // The 200 ms delay applies only when launcherTime is below 1, such as a countdown from
        // 3000 that reached 0, or no wait at all. The 500 left over from 2500 gives no delay.
        int launcherDelay = 0;
        if (launcherTime < 1) {
            launcherDelay = 200;
        }
        HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                                          finish();
                                                          // StartupTask receives the splashAnimator setting
                                                          // and this activity after MainActivity has been
                                                          // started and this one finished.
                                                          new StartupTask().execute(config.splashAnimator, SplashActivity.this);
                                                      }
                                                  }

                , launcherDelay
        );
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video ad has a videoView; image ads and the countdown are not touched here.
        if (!isNotVideo) {
            if (videoView.isPlaying())
                videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread from posting ticks after the activity is gone.
        if (timer != null)
            timer.cancel();
        timer = null;
        guideImageIds.clear();
        guideImageIds = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //用户点击广告，直接跳转
            case R.id.ivAdvertisement:
                // Only an ad with a non-empty ad_url reacts. The countdown stops and the splash is
                // replaced by WebActivity, so MainActivity is not started on this path.
                if (adveMode != null) {
                    String url = adveMode.getDatas().getAd_url();
                    if (!TextUtils.isEmpty(url)) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        //跳转到webActivity
                        Intent intent = new Intent(this, WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case R.id.btnSkip:
                if (isNotVideo) {
                    //不是视频退出计时器
                    if (timer != null)
                        timer.cancel();
                } else {
                    videoView.stop();
                }
                skipButton.setVisibility(View.GONE);
                // Clearing handler stops later routing: the timer task and onProgress skip sending
                // when it is null, and onCompletion skips the guide route.
                handler = null;
                if (config.guideEvery) {
                    routeByState(SplashRoute.GUIDE);
                } else {
                    goToMain();
                }
                break;
        }
    }

    @Override
    public void onTouchLast() {
        // Routes only from the last page, for example item 2 of 3 pages. The version code is saved
        // so the guide is not forced again on the next launch.
        if ((guidePager.getCurrentItem() + 1) == guidePager.getAdapter().getCount()) {
            PreferenceUtils.put(this, "isfirst", AndroidUtils.getVersionCode(this));// App首次启动过,并更新当前版本号
            goToMain();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        skipButton.setVisibility(View.VISIBLE);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Acts only for video ads. With guideEvery set, the guide route runs only if the skip
        // button has not already cleared handler and routed.
        if (adveMode.getDatas().getIs_video() == 1) {
            if (timer != null)
                timer.cancel();
            if (config.guideEvery) {
                if (handler != null)
                    routeByState(SplashRoute.GUIDE);
            } else {
                goToMain();
            }
        }
    }


    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        LogUtils.error("video error");
    }

    @Override
    public void onProgress(int progress) {
        if (handler != null)
            handler.sendEmptyMessage(progress);
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void initError() {
        // A video setup failure abandons the ad and takes the same exit as the end of a countdown.
        if (timer != null)
            timer.cancel();
        if (config.guideEvery)
            routeByState(SplashRoute.GUIDE);
        else
            goToMain();
    }

    /**
     * Builds one full-screen ImageView per guide image id, adds it to the container when created
     * and removes it when destroyed.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            // The page count follows guideImageIds, which showGuide fills.
            return guideImageIds.size();
        }

        public View createPage(ViewGroup container, int position) {
            ImageView image = new ImageView(SplashActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(SplashActivity.this)
                    .load((Object) guideImageIds.get(position))
                    .apply(new RequestOptions().centerCrop())
                    .into(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem.
            return view == object;
        }
    }
}
