/*
 * Hosts one tab's web page inside MainActivity. It drives either a LocalBrowser or an X5Browser,
 * chosen by isLocalWebview(), and turns page events and JavaScript bridge calls into changes to
 * the activity's title, navigation bar, tab bar, drawer and refresh header. A page load runs
 * through the client listeners: pageStarted shows the loading UI and may start LoadTimerThread,
 * progress callbacks apply per-URL styling through setConfig and inject plz.js once per load, and
 * the ready or error callbacks settle the refresh header and the error layout. Styling that
 * JavaScript sets with tag "1" is kept in the IS_LONG_* fields, and control() reapplies it
 * whenever no per-URL item matched. Uploads, long-press sheets, fingerprint checks and local
 * broadcasts all answer the page by posting JavaScript into the active browser.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.systembar.SystemBarHelper;
import com.jsyh.fingerpirnt.FingerprintChecker;
import com.jsyh.fingerpirnt.base.BaseFingerprint;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.LocalBrowserClientListener;
import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.browser.listeners.WebJsToNativeCallback;
import com.telvolio.webapp.browser.listeners.WebTouchLisetner;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.dialog.UploadDialog;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.ContentObserverUtils;
import com.telvolio.webapp.utils.FileUtils;
import com.telvolio.webapp.utils.HandlerUtils;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.PermissionUtils;
import com.telvolio.webapp.utils.PopupAnchorUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.WebUtils;
import com.telvolio.webapp.views.TabMenuPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.PickerManager;
import droidninja.filepicker.utils.ImageCaptureManager;
import droidninja.filepicker.utils.Orientation;

import org.greenrobot.eventbus.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The fragment implements the bridge, touch, upload, browser and refresh callback interfaces
 * itself, so both browsers, the dialogs and SmartRefreshLayout all report back into this one
 * instance. onAttach casts the host context to MainActivity, so the fragment can only be attached
 * to that activity.
 */
public class WebFragment extends BaseFragment implements DialogInterface.OnCancelListener, View.OnLongClickListener, AdapterView.OnItemClickListener, WebJsToNativeCallback, WebTouchLisetner, UploadDialog.BrowserListener, BrowserCallback, OnRefreshListener {

    /**
     * The listener body is empty. The object serves only as the handle passed to requestAudioFocus
     * in onPause and to abandonAudioFocus in onResume, so the same instance must be used for both
     * calls.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Obtained in onCreate from the host activity. It stays null until then, and both lifecycle
     * audio blocks check for null before using it.
     */
    private AudioManager audioManager;

    /**
     * tab的位置
     */
    private int index;

    /**
     * 首次加载
     */
    private boolean isFirstLoad = true;

    /**
     * 标题
     */
    private String titleText = "";

    /**
     * 判断网络加载超时
     */
    private int timer = 0;

    /**
     * 加载进度值
     */
    private int loadProgress = 0;
    /**
     * 超时时间
     */
    private int defautl_time = 20;

    /**
     * 加载进度
     */
    private ProgressBar webProgress;
    /**
     * Last progress value shown on webProgress. Once it holds 100, the next progress callback
     * hides the bar after 800 ms and resets this value to 0.
     */
    private int webProgressPer = 0;

    /**
     * 是否覆盖了全局的样式
     * 1. 覆盖： true
     * 2. 使用init中的样式： false
     */
    private boolean isPart = false;

    /**
     * Chosen once in onCreateView from navBarAlphaText, navEnabled and webType. The chosen layout
     * decides which browser view id initWebview can find.
     */
    private int rootLayoutId;
    /**
     * JS 以 tag 为 "1" 设置的持久配置，页面未覆盖样式时优先使用
     */
    private String IS_LONG_REFRESH = "";
    /**
     * Each IS_LONG_* field is written only when its JS handler is called with tag "1", and
     * control() reads it back. An empty string means the app config value is used instead, so
     * calls with tag "0" never leave a lasting override.
     */
    private String IS_LONG_BOTTOM = "";
    private String IS_LONG_NAVIGATE = "";
    private String IS_LONG_NAV_ALPHA = "";
    private String IS_LONG_TAB_ALPHA = "";
    private String IS_LONG_LEFT_BUTTON_FUNCTION = "";
    private String IS_LONG_LEFT_BUTTON_IMG = "";
    private String IS_LONG_RIGHT_BUTTON_FUNCTION = "";
    private String IS_LONG_RIGHT_BUTTON_IMG = "";
    private String IS_LONG_NAVBAR_COLOR = "";
    private String IS_LONG_TABBAR_COLOR = "";

    /**
     * Set by either pageErrorListener. The local browser's pageReadyListener reads it to decide
     * whether to bring the browser view back, and then clears it.
     */
    boolean webError = false;
    /**
     * Guards script injection so that it runs once per page load. pageStartedListener clears it,
     * and the first progress callback past the threshold sets it.
     */
    boolean webLoadOk = false;

    /**
     * Receives what=1 from LoadTimerThread. A Handler built without a Looper binds to the looper
     * of the thread that constructs the fragment, so the timeout dialog is not built on the timer
     * thread.
     */
    private LoadErrorHandler mLoadhandler = new LoadErrorHandler();
    /**
     * A message with a null obj is a UI command chosen by what: 0 and 1 show or hide the left
     * button, 2 and 3 hide or show the right button, and 6 carries a long-pressed image link. A
     * message whose obj is a file path registers a downloaded image with the gallery.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                switch (msg.what) {
                    case 0:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).mLeftMenu != null) {
                            ((MainActivity) getActivity()).mLeftMenu.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (((MainActivity) getActivity()).share != null) {
                            ((MainActivity) getActivity()).share.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        // Message 6 is the one onLongClick passes to requestFocusNodeHref. The
                        // WebView fills its data bundle with the "url" and "src" of the focused
                        // node before delivering it, so the sheet gets both the link and the image
                        // address.
                        String link = (String) msg.getData().get("url");
                        String urlSRC = (String) msg.getData().get("src");
                        showWindow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, urlSRC, link);
                        break;
                }
            } else {
                // Worked example: an obj of "/x/y/a.jpg" splits on '/' into segments whose last
                // entry, "a.jpg", becomes the media store title.
                String path = (String) msg.obj;
                String[] segments = path.split("/");
                String fileName = segments[segments.length - 1];
                try {
                    // insertImage copies the file into the media store. A missing file is only
                    // logged, and the scan broadcast below still runs.
                    MediaStore.Images.Media.insertImage(WebFragment.this.context.getContentResolver(),
                            path, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The scan broadcast also asks the media scanner to index the file at its own
                // path, so it appears without waiting for a full rescan.
                WebFragment.this.context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + path)));
            }
        }
    };
    /**
     * 加载超时连接
     */
    private LoadTimerThread thread;
    /**
     * Set in onAttach. Some methods use this field and others cast getActivity(); both refer to
     * the host activity while the fragment is attached.
     */
    private MainActivity mMainActivity;
    private TabMenuPopup popuWindow;
    private LinearLayout errorLayout;
    /**
     * Inflated lazily on the first page error and replaced in the hierarchy by errorLayout. After
     * that, only errorLayout's visibility is toggled, because a ViewStub can be inflated only
     * once.
     */
    private ViewStub mErrorStub;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * True from a pull-to-refresh, or from a reselect in mode "2", until the next
     * pageReadyListener. While it is true, pageStartedListener does not show the full-screen
     * loading view, because the refresh header already shows progress.
     */
    private boolean isPullRefreshAction;
    public X5Browser x5Browser;
    private LocalBrowser localBrowser;
    private String url; // 页面地址
    private ImageCaptureManager imageCaptureManager; // 拍照
    private ClassicsHeader header;
    private List<ResolveInfo> browserList;
    private WebFragmentHook hook;
    /**
     * Holds the Uri array built in onActivityResult before it is handed to the active browser's
     * chrome client.
     */
    private Uri[] results;
    private ConfirmDialog qrDialog;
    /**
     * Registered with LocalBroadcastManager in every onCreateView and unregistered in
     * onDestroyView, so registrations stay paired with view creation.
     */
    private ActionReceiver broadcastReceiver;
    /**
     * Replaced on each fingerprint request after the previous checker is cancelled. It is also
     * cancelled in onPause and onDestroy so that the sensor is released.
     */
    private FingerprintChecker mFingerprintIdentify;

    /**
     * Function codes that getFunction dispatches when the left or right navigation button is
     * clicked. setConfig, control, the JS menu handlers and onResume keep them updated.
     */
    private String leftBtnFunction;
    private String rightBtnFunction;

    /**
     * Number of seconds LoadTimerThread allows before progress must reach 70. It is parsed from
     * config in initView, or falls back to defautl_time (20).
     */
    private int loadingTime_70;

    /**
     * Number of seconds LoadTimerThread allows before progress must reach 100. It uses the same
     * parsing and the same 20-second fallback as loadingTime_70.
     */
    private int loadingTime_100;

    /**
     * The long-press sheet. showWindow builds a new one on each call, and SheetClickListener
     * dismisses whichever one is current.
     */
    private BottomSheetDialog bottomSheetDialog;

    /**
     * Returns a fragment with no arguments. onCreate then skips the bundle, so index stays 0, url
     * stays null and isFirstLoad keeps its default of true.
     */
    public static WebFragment newInstance() {
        return new WebFragment();
    }

    /**
     * Applies the layer type to whichever browser is active, with no Paint. initWebview must have
     * already found that browser, or the call dereferences null.
     */
    public void setBrowserLayerType(int layerType) {
        if (AndroidUtils.isLocalBrowser(getContext())) {
            localBrowser.setLayerType(layerType, null);
        } else {
            x5Browser.setLayerType(layerType, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes a non-MainActivity host fail here with ClassCastException instead of
        // later inside a UI callback.
        mMainActivity = (MainActivity) context;
    }

    /**
     * 获取参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expected keys are isFirstLoad, titleText, url and tab_index. A bundle that lacks a key
        // yields false, null or 0, so an argument bundle without isFirstLoad turns the first-load
        // flag off.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirstLoad = bundle.getBoolean("isFirstLoad");
            titleText = bundle.getString("titleText");
            url = bundle.getString("url");
            index = bundle.getInt("tab_index");
        }
        // 上次由 JS 设置的屏幕方向
        String orientation = (String) PreferenceUtils.get(context, "js_orientation", "");
        if (!TextUtils.isEmpty(orientation)) {
            // A stored value goes through onCreenOrientation. Only "1" and "2" change the activity
            // orientation, and the value is written back to the same preference.
            onCreenOrientation(orientation);
        }
        audioManager = (AudioManager) mMainActivity.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
    }

    @Override
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The hook is created before any view exists, because later callbacks (location, share,
        // image viewer, activity results and permission results) delegate to it, and onDestroyView
        // and onDestroy call into it.
        hook = new WebFragmentHook();
        hook.onCreateFragment(this);

        broadcastReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.com.jsyh.pushlibrary.jpush.setTag");
        intentFilter.addAction("com.telvolio.webapp.activity.MainActivity.Mi");
        intentFilter.addAction("com.momo.zxing.utils.LongClickImage");
        intentFilter.addAction("weibo_share_callback");
        intentFilter.addAction("weibo_login_callback");
        intentFilter.addAction("hw_push_callback");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);

        // When mRootView survives from an earlier onCreateView, it is detached from its old parent
        // before being returned, since a view can have only one parent. initView is not run again,
        // so the existing browser and its page are kept.
        if (mRootView != null) {
            ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mRootView);
            }
        } else {
            // Worked example: navBarAlphaText set, navEnabled and webType "1" pick
            // fragment_x5_web_full. No alpha text with webType "0" picks fragment_local_web. Any
            // webType other than "1" selects a local layout.
            if (AndroidUtils.hasValue(mAppConfig.navBarAlphaText) && mAppConfig.navEnabled) {

                if ("1".equals(mAppConfig.webType)) {
                    rootLayoutId = R.layout.fragment_x5_web_full;
                } else {
                    rootLayoutId = R.layout.fragment_local_web_full;
                }
            } else {
                if ("1".equals(mAppConfig.webType)) {
                    rootLayoutId = R.layout.fragment_x5_web;
                } else {
                    rootLayoutId = R.layout.fragment_local_web;
                }
            }

            // The third argument is false so that the fragment framework, not the inflater,
            // attaches the view to the container.
            mRootView = inflater.inflate(rootLayoutId, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log("momo", "WebFragment : onResume()执行完毕");
        // A loading view left open by a page start is closed whenever the fragment comes to the
        // front again.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // Only the browser matching isLocalWebview() is resumed. The null checks cover a resume
        // before initWebview has assigned it.
        if (isLocalWebview()) {
            if (localBrowser != null) localBrowser.onResume();
        } else {
            if (x5Browser != null) x5Browser.onResume();
        }
        // dynamicLeftNavigation is shared through the activity. Copying it back keeps this tab's
        // left button action in step with the value last written there.
        if (!TextUtils.isEmpty(((MainActivity) getActivity()).dynamicLeftNavigation)) {
            leftBtnFunction = ((MainActivity) getActivity()).dynamicLeftNavigation;
        }
        // The screenshot observer is registered at most once while startScreenshort is on, because
        // a non-null contentObserver on the activity blocks another registration.
        if (mMainActivity.startScreenshort) {
            if (mMainActivity.contentObserver == null) {
                mMainActivity.contentObserver = ContentObserverUtils.register(getActivity());
            }
        }

        // 恢复播放
        if (audioManager != null && !AppPaths.audioFocusMode.equals("1")) {
            // Releases the transient focus that onPause requested. It is skipped when
            // audioFocusMode is "1", the same condition onPause checks.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the loading view from staying on screen over another tab or
        // activity.
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) localBrowser.onPause();
        } else {
            if (x5Browser != null) {
                x5Browser.onPause();
            }

        }
        // Cancelling the check releases the sensor. A later fingerprint request creates a new
        // checker anyway.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }


        // 请求音频焦点，暂停其它音频输出，最多尝试 10 次
        if (audioManager != null && !AppPaths.audioFocusMode.equals("1")) {
            // requestAudioFocus is retried at once with no delay between tries. After the tenth
            // refusal the loop stops, so onPause continues whether or not focus was granted.
            int attempts = 0;
            while (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                attempts++;
                if (attempts >= 10) {
                    break;
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        if (loadingView != null) {
            loadingView.dismiss();
        }
        // Called before unregistering the receiver, so the hook tears down while the fragment's
        // broadcast routing is still in place.
        hook.onDestory();
        // Pairs with the registration in onCreateView. A view created again registers a new
        // receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the location updates that initView started through the hook, then destroys the
        // active browser. The browser survives onDestroyView because mRootView is kept for reuse.
        super.onDestroy();
        hook.stopLocation();
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        if (isLocalWebview()) {
            if (localBrowser != null) {
                localBrowser.destroy();
            }
        } else {
            if (x5Browser != null) {
                x5Browser.destroy();
            }
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        // titleTextSize is parsed as a float only when the title is enabled, so a non-numeric
        // config value throws NumberFormatException here.
        if (!mAppConfig.navTitleEnabled) {
            ((MainActivity) getActivity()).title.setVisibility(View.GONE);
        } else {
            float textSize = Float.parseFloat(mAppConfig.titleTextSize);
            ((MainActivity) getActivity()).title.setTextSize(textSize);
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    @Override
    protected void initView() {
    }

    /**
     * Description 初始化视图与浏览器
     */

    @Override
    protected void initView(View view) {
        // Worked example: loadingTime70 of "" gives 20 seconds and "15" gives 15. A non-numeric
        // value throws from parseInt.
        if (TextUtils.isEmpty(mAppConfig.loadingTime70)) {
            loadingTime_70 = defautl_time;
        } else {
            loadingTime_70 = Integer.parseInt(mAppConfig.loadingTime70);
        }

        if (TextUtils.isEmpty(mAppConfig.loadingTime100)) {
            loadingTime_100 = defautl_time;
        } else {
            loadingTime_100 = Integer.parseInt(mAppConfig.loadingTime100);
        }

        // Only the stub is looked up here. The error layout is inflated on the first page error.
        mErrorStub = view.findViewById(R.id.vsErrorLayout);
        webProgress = view.findViewById(R.id.webProgress);
        // The max is set to 100 to match the 0–100 progress values the chrome client listeners
        // pass in.
        webProgress.setMax(100);
        if (!mAppConfig.loadingEnabled) {
            webProgress.setVisibility(View.GONE);
        }
        // 获取刷新组件
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // With an immersive status bar and no transparent navigation bar, the refresh layout is
        // padded down by the status bar height so the page starts below it. On versions before
        // Lollipop that height is doubled first.
        if (AndroidUtils.hasValue(mAppConfig.immersiveStatusBar) && !AndroidUtils.hasValue(mAppConfig.navBarAlphaText)) {
            int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
            // Android版本相關參數
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                statusBarHeight = statusBarHeight * 2;
            }
            mRefreshLayout.setPadding(mRefreshLayout.getPaddingLeft(), statusBarHeight, mRefreshLayout.getPaddingRight(), mRefreshLayout.getPaddingBottom());
            mRefreshLayout.requestLayout();
        }
        header = view.findViewById(R.id.header);
        // White background for the pull-to-refresh header.
        header.setPrimaryColor(Color.WHITE);
        // The config value is the starting state for pull-to-refresh. setConfig, control and
        // onJsRefreshEnable can change it later per page.
        mRefreshLayout.setEnableRefresh(mAppConfig.refreshEnabled);
        mRefreshLayout.setOnRefreshListener(this);

        // Must follow the refresh layout lookups, because the browser listeners installed here
        // call mRefreshLayout.finishRefresh.
        initWebview(view);

        if (mAppConfig.locationEnabled) hook.initLocation();

        // API 19 起可开启 WebView 远程调试，仅限可调试的构建
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView content is switched on only when the application carries
            // FLAG_DEBUGGABLE. This static call affects every WebView in the process.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * Sets up exactly one browser. The local branch looks up R.id.localBrowser and the other
     * branch R.id.browser, so the id looked up must exist in the layout inflated in onCreateView.
     */
    private void initWebview(View view) {
        if (isLocalWebview()) {
            localBrowser = view.findViewById(R.id.localBrowser);
            // setBridge and setJsToNavite register this fragment as the target of the page's
            // JavaScript calls.
            localBrowser.setBridge(getActivity(), this);
            localBrowser.setJsToNavite(getActivity(), this);
            // The touch listener returns false, so every touch still reaches the browser's own
            // handling.
            localBrowser.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            localBrowser.setVerticalScrollBarEnabled(false);
            // Full-screen video is shown in the activity's frameLayout, and the activity is told
            // when that view is entered or left.
            localBrowser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));
            localBrowser.setVideoFullViewCallback(mMainActivity);
            initLocalBrowserLinstener();
            // 如果推送或者组件设置了截获地址
            if (TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl())) {
                // Worked example: a tab url of "" loads url. A tab url of "a" with url "b" and no
                // reselectUrl loads "a". The same case with reselectUrl set loads "b". A tab url
                // equal to url loads url.
                localBrowser.loadUrl(url);
            } else {
                // 如果配置中存在地址 判断是否等url （推送或者组件）
                if (!mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl().equals(url)) {
                    // 如果不相等判断是否已经截获
                    if (TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getReselectUrl())) {
                        localBrowser.loadUrl(mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl());
                    } else {
                        localBrowser.loadUrl(url);
                    }
                } else {
                    localBrowser.loadUrl(url);
                }
            }

        } else {
            x5Browser = view.findViewById(R.id.browser);
            x5Browser.setVisibility(View.VISIBLE);
            x5Browser.setBridge(getActivity(), this);
            x5Browser.setJsToNavite(getActivity(), this);
            // The X5 view is reached through getView() for scroll bar settings, unlike the local
            // browser, which is itself the view.
            x5Browser.getView().setVerticalScrollBarEnabled(false);
            x5Browser.setVideoFullView(getActivity().findViewById(R.id.frameLayout));
            x5BrowserListener();
            // 如果推送或者组件设置了截获地址
            if (TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl())) {
                x5Browser.loadUrl(url);
            } else {
                // 如果配置中存在地址 判断是否等url （推送或者组件）
                if (!mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl().equals(url)) {
                    // 如果不相等判断是否已经截获
                    if (TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getReselectUrl())) {
                        x5Browser.loadUrl(mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl());
                    } else {
                        x5Browser.loadUrl(url);
                    }
                } else {
                    x5Browser.loadUrl(url);
                }
            }

            // 允许x5内核开启全屏播放器
            if (mAppConfig.x5VideoFull && x5Browser.getX5WebViewExtension() != null) {
                // The keys and values in this bundle are passed unchanged to the X5 extension's
                // setVideoParams call. Nothing else in this class reads them.
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);
                data.putBoolean("supportLiteWnd", false);
                data.putInt("DefaultVideoScreen", 2);
                x5Browser.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        }
    }

    /**
     * Description x5Browser上的各种监听回调
     */
    private void x5BrowserListener() {
        // Registers the fragment for scroll gestures, which drive onTouchMoveWithCancel.
        x5Browser.setWebTouchLisetner(this);
        x5Browser.setBrowserLisetner(new X5BrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(X5Browser web, String url) {
            }

            @Override
            public void pageErrorListener(X5Browser web, String url, int code) {
                // Whichever comes first of error, ready or the timeout dialog posts CheckUpdate(1)
                // on EventBus and clears isFirstLoad, so this fragment posts it once.
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    WebFragment.this.isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // Ends a running pull-to-refresh even when the load failed, so the header does not
                // spin indefinitely.
                mRefreshLayout.finishRefresh(true);

                // The browser is hidden while errorLayout is shown. pageStartedListener reverses
                // both on the next load.
                x5Browser.setVisibility(View.GONE);
                webError = true;
                // The reload button's click goes to this fragment's onClick, which calls
                // reloadWeb.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorTextView = errorLayout.findViewById(R.id.error);
                TextView errorCodeView = errorLayout.findViewById(R.id.errorCode);
                errorCodeView.setText("错误代码: " + code);

                // With no network the text is the network-error message. Otherwise code -7 selects
                // the timeout text, and every other code the generic connection-error text.
                if (AndroidUtils.getNetworkType(getContext()) == NetworkUtils.NONE) {
                    errorTextView.setText("网络错误");
                } else {
                    if (code == -7) {
                        errorTextView.setText("网络连接超时");
                    } else {
                        errorTextView.setText("连接错误");
                    }
                }
            }

            @Override
            // 加载完毕
            public void pageReadyListener(X5Browser web, String url) {

                // 重置
                mAppConfig.imageUrls = new ArrayList<>();
                // Reports the src of each img whose class contains bslImgClick to the bridge's
                // readImageUrl, refilling the list cleared just above. onImageClick later looks up
                // clicked images in that list.
                String collectImageUrlsJs = " javascript:" +
                        "(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()";
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, collectImageUrlsJs);
                // 读图方法
                String bindImageClickJs = "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this.src);}} " +
                        "}})()";

                // The second script attaches an onclick that passes the clicked image's src to the
                // bridge's openImage, limited to the same bslImgClick images.
                JavaScriptUtils.postJsInWebView(getContext(), x5Browser, bindImageClickJs);
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    WebFragment.this.isFirstLoad = false;
                }
                // Ends any pull-to-refresh and clears isPullRefreshAction, so the next ordinary
                // navigation shows the loading view again.
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                // The loading view is dismissed only while the fragment is resumed. onPause has
                // already dismissed it otherwise.
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
            }

            @Override
            // 开始加载
            public void pageStartedListener(X5Browser web, String url, Bitmap icon) {
                // Re-arms the one-time script injection for the page that is starting.
                webLoadOk = false;

                // With no network the user gets a toast and the refresh stops. No loading view or
                // timeout timer is started for this load.
                if (AndroidUtils.getNetworkType(context) == NetworkUtils.NONE) {
                    AndroidUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    // The full-screen loading view is used only for loadType "1". loadType "0"
                    // uses the inline progress bar in the progress listener instead.
                    if (loadingView != null && !isPullRefreshAction) {
                        if (!TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("1")) {
                            loadingView.show();
                        }
                    }
                    // 开启超时计时
                    if (mAppConfig.timeoutEnabled) {
                        // Each page start begins a fresh timeout window. start() replaces any
                        // timer thread that is still running.
                        start();
                    }
                }
                // The X5 side clears the error page as soon as a new load starts, whereas the
                // local side waits for pageReadyListener.
                if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE) {
                    errorLayout.setVisibility(View.GONE);
                    x5Browser.setVisibility(View.VISIBLE);
                }
            }

        });

        x5Browser.setBrowserChromeClientListener(new X5ChromeClientListener() {
            @Override
            public void pageProgressListener(X5Browser web, int newProgress) {
                // 重置数据
                setConfig(web.getUrl());
                // The X5 threshold is progress 90 (the local browser uses 80). webLoadOk makes it
                // fire once per load, and the plz.js injection and injectOk notification run 1000
                // ms later on the fragment's handler.
                if (web.getProgress() >= 90 && !webLoadOk) {
                    webLoadOk = true;
                    // 页面加载完毕注入plz.js
                    WebFragment.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JavaScriptUtils.injectJSFile(getContext(), x5Browser, "plz.js");
                            // 通知H5注入结束
                            JavaScriptUtils.postJsInWebView(getContext(), x5Browser, "javascript:(!function(){window.local_telvolio_obj.injectOk();}())");
                        }
                    }, 1000);

                    //  全屏播放
                    if (mAppConfig.interceptVideo) JavaScriptUtils.postJsInWebView(context, x5Browser, JavaScriptUtils.videoJS);

                }
                // LoadTimerThread reads this value on its own thread to decide whether the load
                // has reached 70 or 100.
                loadProgress = newProgress;

                // Worked example with loadType "0": callbacks of 40, 100, 100 show 40, then show
                // and store 100, and the third callback hides the bar 800 ms later and resets
                // webProgressPer to 0.
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0") && mAppConfig.loadingEnabled) {
                    web.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WebFragment.this.webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = newProgress;
                    if (!TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0") && mAppConfig.loadingEnabled) {
                        WebFragment.this.webProgress.setVisibility(View.VISIBLE);
                        WebFragment.this.webProgress.setProgress(webProgressPer);
                    }
                }
            }

            @Override
            public void receivedTitleListener(X5Browser web, String title) {
                if (mAppConfig.navEnabled) {
                    String url = web.getUrl();
                    // The page title replaces titleText unless a matched per-URL item supplied a
                    // title of its own (isPart true with a non-empty titleText).
                    if (!isPart || TextUtils.isEmpty(titleText)) {
                        titleText = title;
                        setTitleText(url);
                    }
                }

            }
        });
        x5Browser.setOnLongClickListener(this);
    }

    /**
     * Description localBrowser上的各种监听回调
     */
    private void initLocalBrowserLinstener() {
        // The same touch routing as the X5 browser, so scroll-to-hide behaves the same with either
        // engine.
        localBrowser.setWebTouchLisetner(this);
        localBrowser.setBrowserLisetner(new LocalBrowserClientListener() {
            @Override
            public void pageBeforeStartListeners(LocalBrowser web, String url) {
            }

            @Override
            public void pageErrorListener(LocalBrowser web, String url, int code) {
                // Mirrors the X5 error handling: update check once, loading view and refresh
                // stopped, then the error page shown with a reason chosen from network state and
                // code.
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    WebFragment.this.isFirstLoad = false;
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mRefreshLayout.finishRefresh(true);

                // 隐藏浏览器，显示错误页面
                localBrowser.setVisibility(View.GONE);
                webError = true;
                // The stub is inflated once. Later errors reuse errorLayout and only make it
                // visible again.
                if (errorLayout == null) {
                    errorLayout = (LinearLayout) mErrorStub.inflate();
                    errorLayout.setVisibility(View.VISIBLE);
                    errorLayout.findViewById(R.id.reload).setOnClickListener(WebFragment.this);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                TextView errorTextView = errorLayout.findViewById(R.id.error);
                TextView errorCodeView = errorLayout.findViewById(R.id.errorCode);
                errorCodeView.setText("错误代码: " + code);

                if (AndroidUtils.getNetworkType(getContext()) == NetworkUtils.NONE) {
                    errorTextView.setText("网络错误");
                } else {
                    // Code -7 selects the timeout text when a network exists. Any other code gets
                    // the generic connection-error text.
                    if (code == -7) {
                        errorTextView.setText("网络连接超时");
                    } else {
                        errorTextView.setText("连接错误");
                    }
                }
            }

            @Override
            // 加载完毕
            public void pageReadyListener(LocalBrowser web, String url) {
                // 重置
                mAppConfig.imageUrls = new ArrayList<>();
                // The same image-collection script as the X5 listener, reporting each bslImgClick
                // image's src to readImageUrl after the list was reset.
                String collectImageUrlsJs = " javascript:" +
                        "(function () {" +
                        "            var objs = document.getElementsByTagName('img');" +
                        "            for (var i = 0; i < objs.length; i++) {" +
                        "                var className = objs[i].getAttribute('class');" +
                        "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
                        "                }" +
                        "            }" +
                        "        })()";
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, collectImageUrlsJs);
                // 读图方法
                String bindImageClickJs = "javascript:(function () {" +
                        "var objs = document.getElementsByTagName('img');" +
                        "for (var i = 0; i < objs.length; i++) {" +
                        "var className = objs[i].getAttribute('class');" +
                        "if (className !=null && className.indexOf('bslImgClick')>=0){" +
                        "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this.src);}} " +
                        "}})()";

                // Binds an onclick on each bslImgClick image that passes its src to the bridge's
                // openImage.
                JavaScriptUtils.postJsInWebView(getContext(), localBrowser, bindImageClickJs);
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                    WebFragment.this.isFirstLoad = false;
                }
                mRefreshLayout.finishRefresh(true);
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                // 显示正常页面
                if (webError == false) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }
                    localBrowser.setVisibility(View.VISIBLE);
                }
                // 重置
                webError = false;

            }

            @Override
            // 开始加载
            public void pageStartedListener(LocalBrowser web, String url, Bitmap icon) {
                webLoadOk = false;

                // No network: toast and stop the refresh, without starting the loading view or the
                // timeout timer.
                if (AndroidUtils.getNetworkType(context) == NetworkUtils.NONE) {
                    AndroidUtils.showToast(context, "暂无网络");
                    mRefreshLayout.finishRefresh(true);
                } else {
                    // The loading view is suppressed during pull-to-refresh and shown only for
                    // loadType "1".
                    if (loadingView != null && !isPullRefreshAction) {
                        if (!TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("1")) {
                            loadingView.show();
                        }
                    }
                    // 开启超时计时
                    if (mAppConfig.timeoutEnabled) {
                        start();
                    }
                }
            }

        });
        // 注册加载进度与标题回调
        localBrowser.setBrowserChromeClientListener(new LocalChromeClientListener() {
            @Override
            public void pageProgressListener(LocalBrowser web, int newProgress) {

                // 重置数据
                setConfig(web.getUrl());
                // The local browser injects at progress 80 and without delay, unlike the X5
                // listener. webLoadOk limits it to once per load.
                if (web.getProgress() >= 80 && !webLoadOk) {
                    webLoadOk = true;
                    // 页面加载完毕注入plz.js
                    JavaScriptUtils.injectJSFile(getContext(), localBrowser, "plz.js");
                    // 通知H5注入结束
                    JavaScriptUtils.postJsInWebView(getContext(), localBrowser, "javascript:(!function(){window.local_telvolio_obj.injectOk();}())");
                    //  全屏播放
                    if (mAppConfig.interceptVideo) JavaScriptUtils.postJsInWebView(context, localBrowser, JavaScriptUtils.videoJS);

                }
                // Shared with LoadTimerThread, which compares it against 70 and 100.
                loadProgress = newProgress;

                // Same hide-after-100 sequence as the X5 listener. The bar hides 800 ms after a
                // callback that arrives when the stored value is already 100.
                if (webProgressPer == 100 && !TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0")) {
                    web.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WebFragment.this.webProgress.setVisibility(View.GONE);
                            webProgressPer = 0;
                        }
                    }, 800);
                } else {
                    webProgressPer = newProgress;
                    if (!TextUtils.isEmpty(mAppConfig.loadType) && mAppConfig.loadType.equals("0") && mAppConfig.loadingEnabled) {
                        WebFragment.this.webProgress.setVisibility(View.VISIBLE);
                        WebFragment.this.webProgress.setProgress(webProgressPer);
                    }
                }

            }

            // 注册标题方法
            @Override
            public void receivedTitleListener(LocalBrowser web, String title) {
                // 如果有导航
                if (mAppConfig.navEnabled) {
                    String url = web.getUrl();
                    // Keeps a title set by a matched per-URL item unless that title is empty.
                    if (!isPart || TextUtils.isEmpty(titleText)) {
                        titleText = title;
                        setTitleText(url);
                    }

                }
            }
        });
        localBrowser.setOnLongClickListener(this);
    }

    /**
     * 按页面地址应用单页配置；没有匹配的配置时使用默认配置
     *
     * @param url
     */
    private void setConfig(final String url) {
        // Applies the first item whose URL matches. Worked example: items [A not matching, B
        // matching] set isPart false at A, then apply B, set isPart true and stop. When no item
        // matches, control() restores the defaults.
        if (mAppConfig.adConfig != null && !TextUtils.isEmpty(url)) {
            for (PartItem item : mAppConfig.adConfig.items) {
                if (!TextUtils.isEmpty(item.getUrl())) {
                    // The matching rules live in AndroidUtils.matchUrl. The item URL is trimmed
                    // first, so stray spaces in config do not block a match.
                    if (AndroidUtils.matchUrl(item.getUrl().trim(), url)) {
                        if (mAppConfig.navEnabled) {
                            // A navigation bar color is applied only when it starts with '#'. Tag
                            // "0" keeps it from overwriting the persistent IS_LONG_NAVBAR_COLOR.
                            if (!TextUtils.isEmpty(item.getNavBarColor()) && item.getNavBarColor().startsWith("#")) {
                                onSetStateBarColor(item.getNavBarColor(), "0");
                            }

                            // Tag "0" makes every per-URL change below temporary: the IS_LONG_*
                            // fields are left untouched.
                            if (!TextUtils.isEmpty(item.getNavigator())) {
                                controlNavigatorLayout(item.getNavigator(), "0");
                            }

                            if (!TextUtils.isEmpty(item.getTitle()) || !TextUtils.isEmpty(item.getTitleColor())) {
                                onJsTitleName(item.getTitle(), item.getTitleColor());
                            }

                            // Storing the item title here makes receivedTitleListener keep it
                            // instead of the page's own title.
                            if (!TextUtils.isEmpty(item.getTitle())) {
                                titleText = item.getTitle();
                            }

                            if (!TextUtils.isEmpty(item.getLeftFunction())) {
                                // "-2" restores the app config left button. A non-empty function
                                // other than "-1" shows the configured icon, and anything else
                                // hides the button; in every case the stored function code becomes
                                // the config value.
                                if (!item.getLeftFunction().equals("-2")) {
                                    controlNavLeftMenu(item.getLeftFunction(), item.getLeftImage(), "0");
                                } else {
                                    if (!TextUtils.isEmpty(mAppConfig.navBarLeftBtnFunction) && !mAppConfig.navBarLeftBtnFunction.equals("-1")) {
                                        mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);

                                        int resId = ResourceUtils.getDrawableId(getContext(), mAppConfig.leftBtn);
                                        mMainActivity.mLeftMenu.setImageResource(resId);
                                    } else {
                                        mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                    }

                                    leftBtnFunction = mAppConfig.navBarLeftBtnFunction;
                                    mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                                }
                            }
                            if (!TextUtils.isEmpty(item.getRightFunction())) {
                                // The same "-2" rule as the left button, applied to the share
                                // button and dynamicRightNavigation.
                                if (!item.getRightFunction().equals("-2")) {
                                    controlNavRightMenu(item.getRightFunction(), item.getRightImage(), "0");
                                } else {
                                    if (!TextUtils.isEmpty(mAppConfig.navBarRightBtnFunction) && !mAppConfig.navBarRightBtnFunction.equals("-1")) {
                                        mMainActivity.share.setVisibility(View.VISIBLE);
                                        int resId = ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightBtn);
                                        mMainActivity.share.setImageResource(resId);
                                    } else {
                                        mMainActivity.share.setVisibility(View.GONE);
                                    }
                                    rightBtnFunction = mAppConfig.navBarRightBtnFunction;
                                    mMainActivity.dynamicRightNavigation = rightBtnFunction;
                                }
                            }
                        }

                        // Tab bar styling is applied only when the bottom menu exists, with the
                        // same '#' check on the color.
                        if (mAppConfig.bottomMenuEnabled) {
                            if (!TextUtils.isEmpty(item.getTabBarColor()) && item.getTabBarColor().startsWith("#")) {
                                onTabBarColor(item.getTabBarColor(), "0");
                            }
                            if (!TextUtils.isEmpty(item.getTabBar())) {
                                controlBottomTabLayout(true, item.getTabBar(), "0");
                            }
                        }

                        // 控制刷新组件
                        onJsRefreshEnable(item.getRefresh(), "0");

                        isPart = true;
                        break;
                    } else {
                        // A non-matching item that has a URL clears isPart. Items without a URL
                        // leave it as it was, and a null adConfig or an empty url skips the loop,
                        // so isPart keeps its previous value.
                        isPart = false;
                    }
                }
            }
        }
        // Runs after every pass. It does nothing when an item matched, and otherwise restores
        // defaults and persistent JS values.
        control();
    }


    /**
     * Worked example: when the tab's configured url equals the page url and the tab has a title,
     * that title is shown. In every other case titleText is shown.
     */
    private void setTitleText(String url) {
        if (!TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl())) {
            if (mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl().equals(url)) {
                if (!TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getTitle())) {
                    ((MainActivity) getActivity()).title.setText(mAppConfig.uiConfig.getLayout().getItems().get(index).getTitle());
                } else {
                    ((MainActivity) getActivity()).title.setText(titleText);
                }
            } else {
                ((MainActivity) getActivity()).title.setText(titleText);
            }
        } else {
            ((MainActivity) getActivity()).title.setText(titleText);
        }
    }

    /**
     * Restores the look for a page with no per-URL item. Each setting uses the persistent
     * IS_LONG_* value when one exists, and the app config otherwise.
     */
    private void control() {
        if (!isPart) {
            if (TextUtils.isEmpty(IS_LONG_REFRESH)) {
                mRefreshLayout.setEnableRefresh(mAppConfig.refreshEnabled);
            } else {
                // Replays with tag "1", which writes the same value back to IS_LONG_REFRESH.
                onJsRefreshEnable(IS_LONG_REFRESH, "1");
            }

            // The view changes are posted to the main looper, so they run on the UI thread after
            // the current callback returns.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mAppConfig.navEnabled) {
                        if (TextUtils.isEmpty(IS_LONG_NAVBAR_COLOR)) {
                            onSetStateBarColor(mAppConfig.navColor, "0");
                        } else {
                            onSetStateBarColor(IS_LONG_NAVBAR_COLOR, "1");
                        }

                        // navTextColor goes through Color.parseColor, which throws on a malformed
                        // color string.
                        mMainActivity.title.setTextColor(Color.parseColor(mAppConfig.navTextColor));

                        // The left button is touched only when the configured leftBtn drawable
                        // exists and the activity has the button view.
                        if (ResourceUtils.getDrawableId(getContext(), mAppConfig.leftBtn) > 0 && ((MainActivity) getActivity()).mLeftMenu != null) {
                            if (TextUtils.isEmpty(IS_LONG_LEFT_BUTTON_FUNCTION)) {
                                if (!TextUtils.isEmpty(mAppConfig.navBarLeftBtnFunction) && !mAppConfig.navBarLeftBtnFunction.equals("-1")) {
                                    mMainActivity.mLeftMenu.setVisibility(View.VISIBLE);

                                    int resId = ResourceUtils.getDrawableId(getContext(), mAppConfig.leftBtn);
                                    mMainActivity.mLeftMenu.setImageResource(resId);
                                } else {
                                    mMainActivity.mLeftMenu.setVisibility(View.GONE);
                                }

                                leftBtnFunction = mAppConfig.navBarLeftBtnFunction;
                                mMainActivity.dynamicLeftNavigation = leftBtnFunction;
                            } else {
                                controlNavLeftMenu(IS_LONG_LEFT_BUTTON_FUNCTION, IS_LONG_LEFT_BUTTON_IMG, "1");
                            }

                        }

                        // The right button follows the same rule, using the rightBtn drawable and
                        // the share view.
                        if (ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightBtn) > 0 && ((MainActivity) getActivity()).share != null) {
                            if (TextUtils.isEmpty(IS_LONG_RIGHT_BUTTON_FUNCTION)) {
                                if (!TextUtils.isEmpty(mAppConfig.navBarRightBtnFunction) && !mAppConfig.navBarRightBtnFunction.equals("-1")) {
                                    mMainActivity.share.setVisibility(View.VISIBLE);
                                    int resId = ResourceUtils.getDrawableId(getActivity(), mAppConfig.rightBtn);
                                    mMainActivity.share.setImageResource(resId);
                                } else {
                                    mMainActivity.share.setVisibility(View.GONE);
                                }

                                rightBtnFunction = mAppConfig.navBarRightBtnFunction;
                                mMainActivity.dynamicRightNavigation = rightBtnFunction;
                            } else {
                                controlNavRightMenu(IS_LONG_RIGHT_BUTTON_FUNCTION, IS_LONG_RIGHT_BUTTON_IMG, "1");
                            }

                        }
                        // Alpha is applied only when the configured navBarAlpha is below 1. A
                        // persistent JS alpha takes precedence over the converted config value.
                        if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                            if (!TextUtils.isEmpty(IS_LONG_NAV_ALPHA)) {
                                onJsNavBarAlpha(IS_LONG_NAV_ALPHA, "1");
                            } else {
                                onJsNavBarAlpha(AndroidUtils.toAlphaValue(mAppConfig.navBarAlpha), "0");
                            }
                        }

                        // navBarAlphaValue is passed to controlNavigatorLayout as the default
                        // display state.
                        if (TextUtils.isEmpty(IS_LONG_NAVIGATE)) {
                            controlNavigatorLayout(mAppConfig.navBarAlphaValue, "0");
                        } else {
                            controlNavigatorLayout(IS_LONG_NAVIGATE, "1");
                        }
                    }

                    if (mAppConfig.bottomMenuEnabled) {
                        if (TextUtils.isEmpty(IS_LONG_TABBAR_COLOR)) {
                            onTabBarColor(mAppConfig.uiConfig.getLayout().getTabBarColor(), "0");
                        } else {
                            onTabBarColor(IS_LONG_TABBAR_COLOR, "1");
                        }

                        // The tab bar alpha follows the same rule: below 1 only, with
                        // IS_LONG_TAB_ALPHA taking precedence.
                        if (Float.parseFloat(mAppConfig.tabBarAlpha) < 1) {
                            if (!TextUtils.isEmpty(IS_LONG_TAB_ALPHA)) {
                                onJsTabbarAlpha(IS_LONG_TAB_ALPHA, "1");
                            } else {
                                onJsTabbarAlpha(AndroidUtils.toAlphaValue(mAppConfig.tabBarAlpha), "0");
                            }
                        }
                        // The bottom tab bar is reset to controlHiddenTabBar, or to the persistent
                        // state last set by JavaScript.
                        if (TextUtils.isEmpty(IS_LONG_BOTTOM)) {
                            mMainActivity.controlBottomTabLayout(false, mAppConfig.controlHiddenTabBar, false);
                        } else {
                            mMainActivity.controlBottomTabLayout(false, IS_LONG_BOTTOM, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call creates a new LoadTimerThread and stores it in thread. A timer loops only while
     * thread refers to it, so starting a new one retires the previous one at its next check.
     */
    private void start() {
        timer = 0;
        thread = new LoadTimerThread();
        thread.start();
    }

    /**
     * Description 停止超时计时
     */
    private void TimingStop() {
        // Clearing thread ends the running timer's loop at its next check, and timer is reset for
        // the next start.
        timer = 0;
        thread = null;
    }

    /**
     * Description 处理二维码识别结果
     *
     * @param result
     */
    private void codeResult(String result) {
        // A null result means recognition failed and the user gets a toast.
        if (result == null) {
            Toast.makeText(context, "二维码识别失败", Toast.LENGTH_SHORT).show();
        } else if (result.startsWith("http")) {
            if (isLocalWebview()) {
                localBrowser.loadUrl(result);
            } else {
                x5Browser.loadUrl(result);
            }

        } else {
            // With qrPayment on, a non-http result goes through the prefix checks and no dialog is
            // shown.
            if (mAppConfig.qrPayment) {
                if (result.contains("alipay://")) {
                    // 支付宝
                } else if (result.contains("https://wx.tenpay.com/")) {
                    // 微信
                } else if (result.contains("weixin://")) {
                    // 微信
                }
            } else {
                // Otherwise the raw result text is shown in a confirm dialog whose confirm button
                // only hides it.
                qrDialog = new ConfirmDialog(getContext(), result

                        , "取消", "确定", null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        qrDialog.hide();
                    }
                });
                qrDialog.show();
            }
        }
    }

    /**
     * Builds the long-press sheet for an image, a link, or an image inside a link. It returns
     * without showing anything when every option for that type is switched off in config.
     */
    private void showWindow(int imgType, String src, String link) {
        bottomSheetDialog = new BottomSheetDialog(context);
        View v = LayoutInflater.from(context).inflate(R.layout.longclick_dialog, null);

        bottomSheetDialog.setContentView(v);
        // For a plain image, the sheet needs at least one of save, copy-image-url or QR scan. The
        // link section stays in its layout default state because srcImageLayout is not made
        // visible here.
        if (imgType == WebView.HitTestResult.IMAGE_TYPE) {
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.qrcodeEnabled) {
                return;
            }
            if (!mAppConfig.qrcodeEnabled) {
                v.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }
        }
        // An image inside a link has the most options, so any one of the five flags is enough to
        // show the sheet with the link section visible.
        if (imgType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (!mAppConfig.longClickSaveImage && !mAppConfig.longClickCopyImageUrl && !mAppConfig.longClickCopyUrl && !mAppConfig.browserEnabled && !mAppConfig.qrcodeEnabled) {
                return;
            }
            v.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            if (!mAppConfig.qrcodeEnabled) {
                v.findViewById(R.id.qrCode).setVisibility(View.GONE);
            }

        } else if (imgType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (!mAppConfig.longClickCopyUrl && !mAppConfig.browserEnabled) {
                return;
            }
            v.findViewById(R.id.srcImageLayout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.type1).setVisibility(View.GONE);
        }

        // Each option disabled in config is removed from the sheet. SheetClickListener checks the
        // same flags again on click.
        if (!mAppConfig.longClickCopyImageUrl) {
            v.findViewById(R.id.copyImageUrl).setVisibility(View.GONE);
        }

        if (!mAppConfig.longClickCopyUrl) {
            v.findViewById(R.id.copyUrl).setVisibility(View.GONE);
        }

        if (!mAppConfig.browserEnabled) {
            v.findViewById(R.id.openBrowser).setVisibility(View.GONE);
        }

        if (!mAppConfig.longClickSaveImage) {
            v.findViewById(R.id.saveImage).setVisibility(View.GONE);
        }

        // The listener captures this call's link and src, so each sheet acts on the node that was
        // long-pressed.
        SheetClickListener sheetClickListener = new SheetClickListener(link, src);
        v.findViewById(R.id.cancel).setOnClickListener(sheetClickListener);
        v.findViewById(R.id.copyImageUrl).setOnClickListener(sheetClickListener);
        v.findViewById(R.id.copyUrl).setOnClickListener(sheetClickListener);
        v.findViewById(R.id.openBrowser).setOnClickListener(sheetClickListener);
        v.findViewById(R.id.saveImage).setOnClickListener(sheetClickListener);
        v.findViewById(R.id.qrCode).setOnClickListener(sheetClickListener);

        // Expands the sheet fully once shown, so every option is visible without dragging.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // The dialog was created in this call, so isShowing is false and the sheet is shown.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }

    }

    @Override
    public void onWebShareInfo(final String title, final String content, final String imageUrl) {
        // Posted to the main looper because the bridge can call this from a non-UI thread and the
        // browser's getUrl is read here.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // If any of title, content or image is empty, sharing falls back to hook.getShare.
                // getFunction("0") sends all three empty when the page lacks the share elements.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(imageUrl)) {
                    hook.getShare();
                } else {
                    String url;
                    if (isLocalWebview()) {
                        url = localBrowser.getUrl();
                    } else {
                        url = x5Browser.getUrl();
                    }
                    // The share uses the current page URL, read from the active browser at the
                    // time of the post.
                    ShareItem item = new ShareItem(title, content, imageUrl, url, "");
                    WebUtils.share(context, item, 0);
                }
            }
        });

    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onTouchMoveWithCancel(float scrollYDistance, boolean isBottom) {

        // 未滑动到底部时处理
        if (!isBottom) {
            // 往上滑动,隐藏导航栏
            if (scrollYDistance < -150 && !mMainActivity.touchHide) {
                // touchHide in the activity records the hidden state, so only the first scroll
                // past -150 collapses and only the first past +150 expands.
                mMainActivity.touchHide = true;

                if (mAppConfig.navEnabled && mAppConfig.slideHideNavWithTabLayout) {

                    // When JavaScript has hidden the navigation bar, this return leaves the whole
                    // method, so the tab bar collapse and requestLayout are skipped as well.
                    if (mMainActivity.jsNavCallGone) {
                        return;
                    }

                    // The navigation bar is collapsed by 45 dp converted to pixels, the same
                    // height controlNavigatorLayout uses.
                    int y = AndroidUtils.dip2px(getContext(), 45);
                    PopupAnchorUtils.collapse(mMainActivity.mNavigateLayout, mRootView, y);
                }
                if (mAppConfig.bottomMenuEnabled && mAppConfig.slideHideNavWithTabBar) {
                    if (mMainActivity.jsTabCallGone) {
                        return;
                    }
                    // The tab bar moves by the tabHostHeight the activity measured.
                    int y = mMainActivity.tabHostHeight;
                    PopupAnchorUtils.collapse(mMainActivity.tabhostParent, mRootView, y);

                }
                mRootView.requestLayout();
            }
            // 往下滑动，显示导航栏
            if (scrollYDistance > 150 && mMainActivity.touchHide) {
                mMainActivity.touchHide = false;
                if (mAppConfig.navEnabled && mAppConfig.slideHideNavWithTabLayout) {
                    // The same early return on jsNavCallGone applies when expanding, so a bar
                    // hidden by JavaScript does not reappear on scroll.
                    if (mMainActivity.jsNavCallGone) {
                        return;
                    }
                    int y = AndroidUtils.dip2px(getContext(), 45);
                    PopupAnchorUtils.expand(mMainActivity.mNavigateLayout, y);
                }
                if (mAppConfig.bottomMenuEnabled && mAppConfig.slideHideNavWithTabBar) {
                    if (mMainActivity.jsTabCallGone) {
                        return;
                    }
                    int y = mMainActivity.tabHostHeight;
                    PopupAnchorUtils.expand(mMainActivity.tabhostParent, y);
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the upload dialog tells the chrome client to cancel the pending file request.
        uploadCance();
    }

    @Override
    public void onUploadClick(int position) {
        // Position 0 picks images, 1 picks videos, and any other position takes a photo with the
        // camera.
        if (position == 0) {
            // The picker allows any number of files when the page asked for multiple uploads, and
            // exactly one otherwise.
            boolean multipleUpload = isLocalWebview() ? localBrowser.getLocalBrowserChromeClient().isMultipleUpload() : x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            FilePickerBuilder.getInstance()
                    .setMaxCount(multipleUpload ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).getSelectedPhotos())
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(false)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(true)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);

        } else if (position == 1) {
            boolean multipleUpload = isLocalWebview() ? localBrowser.getLocalBrowserChromeClient().isMultipleUpload() : x5Browser.getX5BrowserChromeClient().isMultipleUpload();
            FilePickerBuilder.getInstance()
                    .setMaxCount(multipleUpload ? Integer.MAX_VALUE : 1)
                    .setSelectedFiles(AppConfig.getInstance(getContext()).getSelectedPhotos())
                    .setActivityTheme(R.style.FilePickerTheme)
                    .enableVideoPicker(true)
                    .enableCameraSupport(true)
                    .showGifs(false)
                    .showFolderView(true)
                    .enableImagePicker(false)
                    .setCameraPlaceholder(R.drawable.custom_camera)
                    .withOrientation(Orientation.UNSPECIFIED)
                    .pickPhoto(this);
        } else {
            try {
                // The camera intent needs the FileProvider authority, built here as the package
                // name plus ".droidninja.filepicker.provider".
                PickerManager.getInstance().setProviderAuthorities(context.getApplicationContext().getPackageName() + ".droidninja.filepicker.provider");
                Intent intent = imageCaptureManager.dispatchTakePictureIntent(WebFragment.this.getContext());
                // A null intent, or an IOException while preparing the photo file, cancels the
                // upload so the page's file request is not left pending.
                if (intent != null) {
                    startActivityForResult(intent, 257);
                } else {
                    uploadCance();
                }
            } catch (IOException e) {
                e.printStackTrace();
                uploadCance();
            }
        }
    }


    public X5Browser getX5Browser() {
        return x5Browser;
    }

    public LocalBrowser getLocalBrowser() {
        return localBrowser;
    }

    /**
     * Both browser types are ViewGroups, so callers can post JavaScript without knowing which
     * engine is active.
     */
    public ViewGroup getBrowser() {
        return isLocalWebview() ? getLocalBrowser() : getX5Browser();
    }

    public void loadUrl(String url) {
        if (isLocalWebview()) {
            localBrowser.loadUrl(url);
        } else {
            x5Browser.loadUrl(url);
        }
    }

    /**
     * 清除网页浏览器 所有的浏览记录
     */
    public void clearHistoryAll() {
        if (isLocalWebview()) {
            // Only a flag is set here. The browser client clears history on its own later.
            localBrowser.localBrowserClient.clearHistory = true;
        } else {
            x5Browser.x5BrowserClient.clearHistory = true;
        }
    }

    public void localBrowserPost(final String url) {
        if (localBrowser != null) {
            // Posting onto the view's queue lets a caller on any thread schedule loadUrl on the
            // thread that owns the view.
            localBrowser.post(new Runnable() {
                @Override
                public void run() {
                    localBrowser.loadUrl(url);
                }
            });
        }
    }

    public void x5BrowserPost(final String url) {
        if (x5Browser != null) {
            x5Browser.post(new Runnable() {
                @Override
                public void run() {
                    x5Browser.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The capture manager is created here, and onUploadClick's camera branch and the 257
        // result read it afterwards.
        imageCaptureManager = new ImageCaptureManager(WebFragment.this.getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The hook handles its own request codes first. A true return means the result is
        // consumed.
        if (hook.onActivityResult(requestCode, resultCode, data)) {
            return;
        }


        switch (requestCode) {
            // 257 is the request code onUploadClick uses for the camera intent. The photo path
            // comes from the capture manager, not from data.
            case 257:
                if (resultCode == Activity.RESULT_OK) { //成功
                    String imagePath = imageCaptureManager.getCurrentPhotoPath();
                    results = new Uri[1];
                    results[0] = AndroidUtils.getFileUri(WebFragment.this.getContext(), imagePath, true);
                    uploadImageOk(results);
                } else {
                    uploadCance();
                }
                break;
            // 233 is handled as a picker result: it reads the SELECTED_PHOTOS list from the
            // returned intent.
            case 233: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // One Uri is built per returned path. Video files go through getFileUri with
                    // false, and every other path with true.
                    results = new Uri[paths.size()];
                    for (int i = 0; i < paths.size(); i++) {
                        if (AndroidUtils.isVideoFile(paths.get(i))) {
                            results[i] = AndroidUtils.getFileUri(WebFragment.this.getContext(), paths.get(i), false);
                        } else {
                            results[i] = AndroidUtils.getFileUri(WebFragment.this.getContext(), paths.get(i), true);
                        }
                    }

                    uploadImageOk(results);
                } else {
                    uploadCance();
                }
                break;
            }
            default: {
                // Any other request code goes to the active browser's own activityResult handler.
                if (isLocalWebview()) {
                    localBrowser.activityResult.run(requestCode, resultCode, data);
                } else {
                    x5Browser.activityResult.run(requestCode, resultCode, data);
                }
            }

        }
    }

    /**
     * Hands the chosen files to the active browser's chrome client, which completes the page's
     * file chooser.
     */
    private void uploadImageOk(Uri[] results) {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().uploadImage(results);
        } else {
            x5Browser.getX5BrowserChromeClient().uploadImage(results);
        }

    }

    /**
     * Completes the page's file request with no files, so the page's input does not stay waiting.
     */
    private void uploadCance() {
        if (isLocalWebview()) {
            localBrowser.getLocalBrowserChromeClient().cancelUpload();
        } else {
            x5Browser.getX5BrowserChromeClient().cancelUpload();
        }
    }

    // 刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Without a network the refresh ends at once with a toast. Otherwise the flag suppresses
        // the full-screen loading view during the reload.
        if (AndroidUtils.getNetworkType(context) == NetworkUtils.NONE) {
            AndroidUtils.showToast(context, "暂无网络");
            mRefreshLayout.finishRefresh(true);
        } else {
            isPullRefreshAction = true;
            reloadWeb();
        }
    }

    @Override
    public void onTabReselect(LayoutItem item, int position, boolean reload) {
        boolean webOk = isLocalWebview() ? localBrowser != null : x5Browser != null;

        if (!webOk) return;
        // 判断是否是当前的页面
        if (position != index) return;

        String url;
        if (isLocalWebview()) {
            url = localBrowser.getUrl();
        } else {
            url = x5Browser.getUrl();
        }
        // reload loads the tab's configured url directly, skipping the reselect rules below.
        if (reload) {
            loadUrl(item.getUrl());
            return;
        }

        // 如果有截获的地址那就加载原来的
        if (!TextUtils.isEmpty(mAppConfig.uiConfig.getLayout().getItems().get(index).getReselectUrl())) {
            // Restores the tab's configured url, clears the recorded reselectUrl so the next
            // reselect uses the normal mode, and loads it.
            this.url = mAppConfig.uiConfig.getLayout().getItems().get(index).getUrl();
            mAppConfig.uiConfig.getLayout().getItems().get(index).setReselectUrl("");
            loadUrl(this.url);
            return;
        }

        // Reselect modes: "0" reapplies per-URL styling, "1" reloads the page, and "2" returns to
        // the tab url when elsewhere, otherwise reapplies styling. Any other value does nothing.
        switch (item.getReselectMode()) {
            case "0":
                // 按当前页面的定制化配置重新设置样式
                setConfig(url);
                break;
            case "1":
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            case "2":
                if (!TextUtils.isEmpty(url) && !item.getUrl().equals(url)) {
                    isPullRefreshAction = true;
                    if (isLocalWebview()) {
                        localBrowser.loadUrl(item.getUrl());
                    } else {
                        x5Browser.loadUrl(item.getUrl());
                    }
                } else {
                    // 根据页面设置的 导航 进行定制化
                    setConfig(url);
                }
                break;
        }
    }

    /**
     * 刷新
     */
    private void reloadWeb() {
        // cacheControl(false) is set before reload, so the refresh is requested with the browser's
        // non-cached setting.
        if (isLocalWebview()) {
            localBrowser.cacheControl(false);
            localBrowser.reload();
        } else {
            x5Browser.cacheControl(false);
            x5Browser.reload();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the error page's reload button and the two navigation buttons. The buttons run
        // whatever function code is currently stored for them.
        switch (v.getId()) {
            case R.id.reload:
                reloadWeb();
                break;
            case R.id.ivOpenLeft:
                getFunction(leftBtnFunction);
                break;
            case R.id.share:
                getFunction(rightBtnFunction);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu ids 100 and 200 map to share and QR scanning. The popup is dismissed whatever the
        // id.
        switch (mNavMenuConfig.getNavigtionMenu().get(position).getId()) {
            case 100:
                hook.getShare();
                break;
            case 200:
                WebUtils.openQRCodeScanner(getContext(), mAppConfig.scanCallback);
                break;
        }
        popuWindow.dismiss();
    }

    /**
     * Returns false when the active browser has not been created yet.
     */
    public boolean canGoback() {
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.canGoBack();
            }

        } else {
            if (x5Browser != null) {
                return x5Browser.canGoBack();
            }
        }

        return false;
    }

    @Override
    public void onCreenOrientation(String screen) {
        // "2" requests landscape and "1" portrait. Other values leave the orientation alone but
        // are still saved and replayed in onCreate.
        if ("2".equals(screen)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if ("1".equals(screen)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        PreferenceUtils.put(context, "js_orientation", screen);
    }

    /* 唤醒其它浏览器 */
    @Override
    public void onAwakeOtherBrowser(final String url) {
        String browser = mAppConfig.appointBrowser;
        // With no browser configured, the user picks one in BrowserListDialog. The URL is set from
        // a posted runnable, so it is assigned on a later message-loop turn, after show() has been
        // called.
        if (TextUtils.isEmpty(browser)) {
            final BrowserListDialog browserDialog = new BrowserListDialog();
            if (isLocalWebview()) {
                localBrowser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserDialog.setUrl(localBrowser.getUrl());
                        } else {
                            browserDialog.setUrl(url);
                        }
                    }
                });
            } else {
                x5Browser.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(url)) {
                            browserDialog.setUrl(x5Browser.getUrl());
                        } else {
                            browserDialog.setUrl(url);
                        }
                    }
                });
            }
            browserDialog.show(getFragmentManager(), "browserListDialog");
        } else {
            switch (browser) {
                case "0":
                    // Code "0" opens the first entry of AndroidUtils.getBrowserList. Codes "1" to
                    // "3" each target one fixed package name and toast when it is not installed.
                    browserList = AndroidUtils.getBrowserList(context);
                    if (browserList.size() > 0) {
                        if (AndroidUtils.isAppInstalled(context, browserList.get(0).activityInfo.packageName)) {
                            openUrl(browserList.get(0).activityInfo.packageName, url);
                        } else {
                            AndroidUtils.showToast(context, "您的手机没有安装浏览器");
                        }
                    } else {
                        AndroidUtils.showToast(context, "您的手机没有安装浏览器");
                    }
                    break;
                case "1":
                    if (AndroidUtils.isAppInstalled(context, "com.UCMobile")) {
                        openUrl("com.UCMobile", url);
                    } else {
                        AndroidUtils.showToast(context, "您没有安装UC浏览器");
                    }
                    break;
                case "2":
                    if (AndroidUtils.isAppInstalled(context, "com.tencent.mtt")) {
                        openUrl("com.tencent.mtt", url);
                    } else {
                        AndroidUtils.showToast(context, "您没有安装QQ浏览器");
                    }
                    break;
                case "3":
                    if (AndroidUtils.isAppInstalled(context, "com.android.chrome")) {
                        openUrl("com.android.chrome", url);
                    } else {
                        AndroidUtils.showToast(context, "您没有安装谷歌浏览器");
                    }
                    break;
            }
        }
    }

    private void openUrl(final String packageName, final String url) {
        // Posted with no delay, so the intent is started after the current call returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getActivity().getPackageManager(); // 获得PackageManager对象
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // An empty url opens the page currently shown in the active browser.
                intent.setData(Uri.parse(TextUtils.isEmpty(url) ? (isLocalWebview() ? localBrowser.getUrl() : x5Browser.getUrl()) : url));
                // 取目标浏览器的启动 Activity
                String className = pm.getLaunchIntentForPackage(packageName).resolveActivity(pm).getClassName();
                // Sets the class explicitly, so the VIEW intent goes to that package's launch
                // activity instead of showing a chooser.
                intent.setClassName(packageName, className);
                startActivity(intent);
            }
        }, 0);
    }


    /**
     * Description 控制导航栏显示或隐藏
     *
     * @param display
     */
    @Override
    public void controlNavigatorLayout(final String display, final String tag) {
        // Does nothing while the bars are hidden by scrolling. Tag "1" also stores the state for
        // control() to replay.
        if (!((MainActivity) getActivity()).touchHide) {
            if (mAppConfig.navEnabled && ((MainActivity) getActivity()).mNavigateLayout != null) {

                if (tag.equals("1")) {
                    IS_LONG_NAVIGATE = display;
                }

                ((MainActivity) getActivity()).mNavigateLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(display)) {
                            // "0" collapses the bar when it has height and marks it hidden by
                            // JavaScript. Another non-empty value expands it only when its height
                            // is 0. An empty value toggles between GONE and expanded.
                            if (display.equals("0")) {
                                if (((MainActivity) getActivity()).mNavigateLayout.getHeight() > 0) {
                                    PopupAnchorUtils.collapse(((MainActivity) getActivity()).mNavigateLayout, mRootView, AndroidUtils.dip2px(getContext(), 45));
                                }
                                mMainActivity.jsNavCallGone = true;
                            } else {
                                if (((MainActivity) getActivity()).mNavigateLayout.getHeight() <= 0) {
                                    ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.VISIBLE);
                                    PopupAnchorUtils.expand(((MainActivity) getActivity()).mNavigateLayout, AndroidUtils.dip2px(getContext(), 45));
                                    mMainActivity.jsNavCallGone = false;
                                }
                            }
                        } else {
                            if (((MainActivity) getActivity()).mNavigateLayout.getVisibility() == View.GONE) {
                                PopupAnchorUtils.expand(((MainActivity) getActivity()).mNavigateLayout, AndroidUtils.dip2px(getContext(), 45));
                                mMainActivity.jsNavCallGone = false;
                            } else {
                                ((MainActivity) getActivity()).mNavigateLayout.setVisibility(View.GONE);
                                mMainActivity.jsNavCallGone = true;
                            }
                        }

                    }
                });

            }
        }
    }

    @Override
    public void controlBottomTabLayout(boolean jsCallOverride, String state, String tag) {
        // Tag "1" stores the state before the enabled check, so it is kept even when the bottom
        // menu is off.
        if ("1".equals(tag)) {
            IS_LONG_BOTTOM = state;
        }
        if (mAppConfig.bottomMenuEnabled) {
            // touchHide is cleared so that a later scroll can collapse the bar again after
            // JavaScript changed it.
            mMainActivity.touchHide = false;
            mMainActivity.controlBottomTabLayout(true, state, true);
        }
    }

    @Override
    public void controlLeftMenuLayout(String state) {
        // "1" opens and "0" closes the left menu. Other values, or a disabled left menu, are
        // ignored.
        if (mAppConfig.leftMenuEnabled) {
            if ("1".equals(state)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(state)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    @Override
    public void controlNavLeftMenu(final String code, final String src, final String tag) {
        if (!TextUtils.isEmpty(code)) {
            // Only codes made entirely of digits show the button. Worked example: "3" shows it and
            // loads src, while "", "-1" or "abc" send message 1 to hide it.
            if (Pattern.matches("^\\d+$", code)) {
                handler.sendEmptyMessage(0);

                if (!TextUtils.isEmpty(tag) && tag.equals("1")) {
                    IS_LONG_LEFT_BUTTON_FUNCTION = code;
                    IS_LONG_LEFT_BUTTON_IMG = src;
                }
                ((MainActivity) getActivity()).dynamicLeftNavigation = code;
                leftBtnFunction = code;
                // The icon from iconMap for this code is the placeholder shown while Glide loads
                // src. A missing entry uses 0.
                final int placeholder = mAppConfig.iconMap.containsKey(code) ? mAppConfig.iconMap.get(code) : 0;
                ((MainActivity) getActivity()).mLeftMenu.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(getActivity()).load(src).apply(RequestOptions.placeholderOf(placeholder)).into(((MainActivity) getActivity()).mLeftMenu);
                    }
                });

            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void controlNavRightMenu(final String code, final String src, final String tag) {
        if (!TextUtils.isEmpty(code)) {
            // Same digit rule for the right button. Message 3 shows it, and message 2 hides it for
            // empty or non-numeric codes.
            if (Pattern.matches("^\\d+$", code)) {
                handler.sendEmptyMessage(3);

                if (!TextUtils.isEmpty(tag) && tag.equals("1")) {

                    IS_LONG_RIGHT_BUTTON_FUNCTION = code;
                    IS_LONG_RIGHT_BUTTON_IMG = src;
                }

                ((MainActivity) getActivity()).dynamicRightNavigation = code;
                rightBtnFunction = code;
                final int placeholder = mAppConfig.iconMap.containsKey(code) ? mAppConfig.iconMap.get(code) : 0;

                ((MainActivity) getActivity()).share.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(getActivity()).load(src).apply(RequestOptions.placeholderOf(placeholder)).into(((MainActivity) getActivity()).share);
                    }
                });
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFingerprint(String methodName) {
        initFingerprint(methodName);
    }

    @Override
    public void onHistoryBack() {
        // Going back from JavaScript reloads the current page in the active browser.
        if (isLocalWebview()) {
            localBrowser.reload();
        } else {
            x5Browser.reload();
        }
    }

    @Override
    public void onSetStateBarColor(final String barColor, final String tag) {
        // A malformed color throws inside parseColor and is caught below, leaving the bars
        // unchanged.
        try {
            // parseColor accepts "#RRGGBB" or "#AARRGGBB". Rebuilding with Color.rgb drops alpha,
            // so "#80FF0000" becomes opaque red, and transparency comes only from the nav alpha
            // step.
            int color = Color.parseColor(barColor);

            final int red = Color.red(color);
            final int green = Color.green(color);
            final int blue = Color.blue(color);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).barHeight.setBackgroundColor(Color.rgb(red, green, blue));
                    // navColorValue keeps the opaque color for other code that reads it from
                    // mAppConfig.
                    mAppConfig.navColorValue = Color.rgb(red, green, blue);
                    if (mAppConfig.navEnabled) {
                        if ("1".equals(tag)) {
                            IS_LONG_NAVBAR_COLOR = barColor;
                        }
                        ((MainActivity) getActivity()).mNavigateLayout.setBackgroundColor(mAppConfig.navColorValue);
                        // The configured nav alpha is re-applied after the background changes,
                        // with the same tag, so a tag "1" call also persists that alpha.
                        if (AndroidUtils.hasValue(AndroidUtils.toAlphaValue(mAppConfig.navBarAlpha))) {
                            onJsNavBarAlpha(AndroidUtils.toAlphaValue(mAppConfig.navBarAlpha), tag);
                        }
                    }

                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabBarColor(final String tabbarColor, final String tag) {
        int tabColor;
        try {
            // A color that does not parse is logged and ignored.
            tabColor = Color.parseColor(tabbarColor);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        final int finaTabColor = tabColor;

        // With no tabs in the host there is nothing to color, and the alpha step below is skipped
        // too.
        if (mMainActivity.mTabHost.getChildCount() < 1) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(tag)) {
                    IS_LONG_TABBAR_COLOR = tabbarColor;
                }
                // Every tab view in the widget gets the same background color.
                for (int i = 0; i < mMainActivity.mTabHost.getTabWidget().getChildCount(); i++) {
                    mMainActivity.mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(finaTabColor);
                }
            }
        }, 0);
        // This alpha call runs right away, while the color is applied in a posted runnable.
        if (AndroidUtils.hasValue(AndroidUtils.toAlphaValue(mAppConfig.tabBarAlpha))) {
            onJsTabbarAlpha(AndroidUtils.toAlphaValue(mAppConfig.tabBarAlpha), tag);
        }


    }

    @Override
    public void onHideState(final String hide) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("1".equals(hide)) {
                    // Up to KitKat, the first "1" call sizes barHeight through SystemBarHelper.
                    // The flag stops later calls from repeating it.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                            && !((MainActivity) getActivity()).isBarHeightVisiable) {
                        ((MainActivity) getActivity()).isBarHeightVisiable = true;
                        View view = ((MainActivity) getActivity()).barHeight;
                        SystemBarHelper.setHeightAndPadding(getContext(), view);
                    } else {

                        try {
                            // With a translucent nav bar (navBarAlpha below 1), barHeight is set
                            // to twice the status bar height and made visible. At exactly 1 only
                            // the height is set.
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                                View view = ((MainActivity) getActivity()).barHeight;
                                ViewGroup.LayoutParams para;
                                para = view.getLayoutParams();
                                para.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                view.setLayoutParams(para);
                                ((MainActivity) getActivity()).barHeight.setVisibility(View.VISIBLE);
                            } else {
                                if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                                    View view = ((MainActivity) getActivity()).barHeight;
                                    ViewGroup.LayoutParams para;
                                    para = view.getLayoutParams();
                                    para.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                    view.setLayoutParams(para);
                                }
                            }
                            // 导航栏和标签栏都为透明的
                            if (Float.parseFloat(mAppConfig.navBarAlpha) < 1 && Float.parseFloat(mAppConfig.tabBarAlpha) < 1) {
                                View view = mMainActivity.findViewById(R.id.barHeight2);
                                ViewGroup.LayoutParams para;
                                para = view.getLayoutParams();
                                para.height = SystemBarHelper.getStatusBarHeight(getContext()) * 2;
                                view.setLayoutParams(para);
                            }

                            // An opaque nav bar keeps a full-screen layout through system UI
                            // flags. Otherwise the window's FLAG_FULLSCREEN is cleared so the
                            // status bar shows.
                            if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                                mMainActivity.getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                            } else {
                                mMainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if ("0".equals(hide)) {
                    ((MainActivity) getActivity()).isBarHeightVisiable = false;
                    View view = ((MainActivity) getActivity()).barHeight;
                    ViewGroup.LayoutParams params;
                    params = view.getLayoutParams();
                    // Hiding shrinks barHeight to a single status bar height. This block sits
                    // outside any try, so a non-numeric navBarAlpha throws on the UI thread here.
                    params.height = SystemBarHelper.getStatusBarHeight(getContext());
                    view.setLayoutParams(params);

                    // An opaque nav bar switches to sticky immersive full screen. Otherwise the
                    // window gets FLAG_FULLSCREEN.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) == 1) {
                        mMainActivity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                    } else {
                        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }


                    // With both bars translucent, barHeight2 takes the same layout params. With
                    // only the nav bar translucent, barHeight becomes INVISIBLE so its space is
                    // kept.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1 && Float.parseFloat(mAppConfig.tabBarAlpha) < 1) {
                        View view2 = mMainActivity.findViewById(R.id.barHeight2);
                        view2.setLayoutParams(params);
                    } else {
                        if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                            ((MainActivity) getActivity()).barHeight.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onJsRefreshEnable(String enable, String tag) {
        // Tag "1" persists the value even when it is neither "1" nor "0".
        if ("1".equals(tag)) {
            IS_LONG_REFRESH = enable;
        }

        if ("1".equals(enable)) {
            mRefreshLayout.setEnableRefresh(true);
        } else if ("0".equals(enable)) {
            mRefreshLayout.setEnableRefresh(false);
        }
    }

    @Override
    public void onImageClick(String image) {
        int index = 0;
        if (mAppConfig.getImageUrls().indexOf(image) > -1) {
            index = mAppConfig.getImageUrls().indexOf(image);
        }
        hook.showWebImage(mAppConfig.getImageUrls(), null, index, 1);
    }


    /**
     * 控制标题
     *
     * @param title
     * @param color
     */
    @Override
    public void onJsTitleName(final String title, final String color) {

        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Empty title or color leaves that part unchanged. color goes through
                // Color.parseColor inside the runnable.
                if (!TextUtils.isEmpty(title)) {
                    mMainActivity.title.setText(title);
                }
                if (!TextUtils.isEmpty(color)) {
                    int textColor = Color.parseColor(color);
                    ((MainActivity) getActivity()).title.setTextColor(textColor);
                }
            }
        });
    }

    @Override
    public void onJsNavBarAlpha(final String alpha, final String tag) {

        // Tag "1" persists the alpha before the posted change runs.
        if (tag.equals("1")) {
            IS_LONG_NAV_ALPHA = alpha;
        }

        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // alpha is parsed as an integer for Drawable.setAlpha, which takes 0 to 255. Both
                // the nav layout and the status bar spacer get the same value.
                mMainActivity.mNavigateLayout.getBackground().setAlpha(Integer.parseInt(alpha));
                mMainActivity.barHeight.getBackground().setAlpha(Integer.parseInt(alpha));
                try {
                    // The divider under the nav bar is hidden when the configured navBarAlpha is
                    // below 1.
                    if (Float.parseFloat(mAppConfig.navBarAlpha) < 1) {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.GONE);
                    } else {
                        mMainActivity.findViewById(R.id.navLine).setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onJsTabbarAlpha(final String alpha, final String tag) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Unlike the nav bar handler, the tag "1" value is stored inside the posted
                // runnable, so it is recorded only when the runnable runs.
                if (tag.equals("1")) {
                    IS_LONG_TAB_ALPHA = alpha;
                }
                // The loop runs once per configured layout item and expects the tab widget to have
                // a child tab view for each.
                for (int i = 0; i < mAppConfig.uiConfig.getLayout().getItems().size(); i++) {
                    ((MainActivity) getActivity()).mTabHost.getTabWidget().getChildTabViewAt(i)
                            .getBackground().setAlpha(Integer.parseInt(alpha));
                }
            }
        });

    }

    /* 设置抽屉菜单是否可以滑动 */
    @Override
    public void onSetDrawerLayout(final String mode) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // "2" unlocks the drawer. Every other value locks it closed.
                if (mode.equals("2")) {
                    // 解锁
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    // 锁定为关闭
                    mMainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        });

    }

    @Override
    public void onStepNum(String methodName) {
        // A step count is sent only while step counting is open and the count is 0 or more. The
        // count goes to the page's named callback as a string.
        if (SportStepCommponent.getStepInstance().isOpenStport()) {
            try {
                int stepNum = SportStepCommponent.getStepInstance().getCurrentTimeSportStep();
                if (stepNum > -1) {
                    String js = JavaScriptUtils.geneciCallbackFunction(methodName, stepNum + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), js);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // 关闭长按功能时消费掉长按事件
        if (!mAppConfig.longClickEnabled) return true;


        if (isLocalWebview()) {

            WebView.HitTestResult hitTestResult = localBrowser.getHitTestResult();
            // The hit test type picks the sheet: a plain image passes its src, a plain link its
            // href. An image inside a link needs both, so the href is requested asynchronously
            // through handler message 6.
            switch (hitTestResult.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE:
                    showWindow(WebView.HitTestResult.IMAGE_TYPE, hitTestResult.getExtra(), null);
                    return true;
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    showWindow(WebView.HitTestResult.SRC_ANCHOR_TYPE, null, hitTestResult.getExtra());
                    return true;
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    localBrowser.requestFocusNodeHref(message);
                    return true;
            }
        } else {

            // The X5 hit test types map to the platform WebView constants, so showWindow handles
            // both engines with one set of type values.
            com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = x5Browser.getHitTestResult();
            switch (hitTestResult.getType()) {
                case com.tencent.smtt.sdk.WebView.HitTestResult.IMAGE_TYPE:
                    showWindow(WebView.HitTestResult.IMAGE_TYPE, hitTestResult.getExtra(), null);
                    return true;
                case com.tencent.smtt.sdk.WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    showWindow(WebView.HitTestResult.SRC_ANCHOR_TYPE, null, hitTestResult.getExtra());
                    return true;
                case com.tencent.smtt.sdk.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    Message message = handler.obtainMessage();
                    message.what = 6;
                    x5Browser.requestFocusNodeHref(message);
                    return true;
            }
        }

        // Other hit types are not consumed, so the view's default long-press handling still runs.
        return false;
    }

    /* 原生功能回调, 调用可以实现原生功能 */
    public void getFunction(String code) {
        // Function codes: 0 share, 1 scan a QR code, 2 about page, 3 clear web cache, 4 open in
        // another browser, 5 forward, 6 back, 7 reload, 8 quit, 9 open the drawer, 11 the
        // configured JS button, 12 the configured page. Unknown codes are ignored.
        switch (code) {
            case "0":
                // The script reads the first BSLimg, BSLTitle and BSLContent elements and calls
                // onWebShareInfo. If any is missing it sends three empty strings, which makes
                // onWebShareInfo fall back to hook.getShare.
                String shareInfoJs = "javascript:(!function(){var imageUrlClass = document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];var contentClass = document.getElementsByClassName('BSLContent')[0];if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{" + "javascript:window.webToNavite.onWebShareInfo('','','')" + "}}())";
                JavaScriptUtils.postJsInWebView(getContext(), getBrowser(), shareInfoJs);
                break;
            case "1":
                WebUtils.openQRCodeScanner(getContext(), mAppConfig.scanCallback);
                break;
            case "2":
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case "3":
                ViewGroup browser;
                if (isLocalWebview()) {
                    browser = localBrowser;
                } else {
                    browser = x5Browser;
                }
                WebUtils.clearWebCache(context, browser);
                break;
            case "4":
                onAwakeOtherBrowser(isLocalWebview() ? localBrowser.getUrl() : x5Browser.getUrl());
                break;
            case "5" :
                // 前进
                if (isLocalWebview()) {
                    if (localBrowser.canGoForward()) {
                        localBrowser.goForward();
                    }
                } else {
                    if (x5Browser.canGoForward()) {
                        x5Browser.goForward();
                    }
                }
                break;
            case "6":
                // 后退
                if (isLocalWebview()) {
                    if (localBrowser.canGoBack()) {
                        localBrowser.goBack();
                    }
                } else {
                    if (x5Browser.canGoBack()) {
                        x5Browser.goBack();
                    }
                }
                break;
            case "7":
                // 刷新
                if (isLocalWebview()) {
                    localBrowser.reload();
                } else {
                    x5Browser.reload();
                }
                break;
            // 退出应用程序
            case "8":
                mMainActivity.quit();
                break;
            // 侧滑菜单
            case "9":
                mMainActivity.openLeftMenu();
                break;
            case "11":
                if (!TextUtils.isEmpty(mAppConfig.jsButtonMethod)) {
                    // Worked example: "tel:123" or a value starting "sms", or "MAILTO:" in any
                    // case, becomes a location change. "BSL.x()" and "javascript:..." are wrapped
                    // in a self-invoking function. Other values do nothing.
                    if (mAppConfig.jsButtonMethod.startsWith("tel:") || (mAppConfig.jsButtonMethod.startsWith("sms") || mAppConfig.jsButtonMethod.regionMatches(true, 0, "mailto:", 0, 7))) {
                        postJS("window.location.href = '" + mAppConfig.jsButtonMethod + "'");
                    } else if (mAppConfig.jsButtonMethod.startsWith("BSL.")) {
                        postJS("javascript:(!function(){" + mAppConfig.jsButtonMethod + "}())");
                    } else if (mAppConfig.jsButtonMethod.startsWith("javascript:")) {
                        postJS("javascript:(!function(){" + mAppConfig.jsButtonMethod + "}())");
                    }
                }
                break;
            // 打开配置的页面
            case "12":
                // Opens WebActivity only when custom pages are enabled and both the page title and
                // the page url are set.
                if (mAppConfig.customPageEnabled) {
                    if (!TextUtils.isEmpty(AppPaths.pageTitle) && !TextUtils.isEmpty(AppPaths.pageUrl)) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("titleText", AppPaths.pageTitle);
                        intent.putExtra("url", AppPaths.pageUrl);
                        startActivity(intent);
                    }

                }
                break;
            default:
                break;
        }
    }


    public String getUrl() {
        // Returns null when the active browser has not been created.
        if (isLocalWebview()) {
            if (localBrowser != null) {
                return localBrowser.getUrl();
            }

        } else {
            if (x5Browser != null) {
                return x5Browser.getUrl();
            }
        }

        return null;
    }

    /* 在浏览器中执行 JS */
    public void postJS(String url) {
        // Unlike most methods, this picks the browser by null check: X5 whenever x5Browser exists,
        // otherwise the local browser.
        if (x5Browser != null) {
            x5Browser.postJs(url);
        } else {
            localBrowser.postJs(url);
        }
    }

    /**
     * Allows only dotted identifier paths. Worked example: "app.onFinger" and "$cb" match, while
     * "alert(1)" or "a b" fail. The name is later pasted into a javascript: URL.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

    private void initFingerprint(final String callbackName) {
        // A null name or one that does not match is dropped without any callback.
        if (callbackName == null || !CALLBACK_NAME_PATTERN.matcher(callbackName).matches()) {
            return;
        }
        // The previous checker is cancelled so only one identification runs at a time.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }

        mFingerprintIdentify = new FingerprintChecker(getActivity(),
                new BaseFingerprint.ExceptionListener() {
                    @Override
                    public void onException(Throwable exception) {
                        Log.e("tag", "Exception：" + exception.getLocalizedMessage());
                        // 指纹支持、不支持和异常的结果都通过拼接 callback 回调给前端
                        String callbackJs = "javascript:" + callbackName + "(\"0\")";
                        if (WebFragment.this.isLocalWebview()) {
                            WebFragment.this.localBrowserPost(callbackJs);

                        } else {
                            WebFragment.this.x5BrowserPost(callbackJs);
                        }
                    }
                });
        // On a device without fingerprint support, "0" is sent at once and no identification
        // starts.
        if (!mFingerprintIdentify.isFingerprintEnable()) {
            // 设备没有指纹模块
            String callbackJs = "javascript:" + callbackName + "(\"0\")";
            if (isLocalWebview()) {
                localBrowserPost(callbackJs);
            } else {
                x5BrowserPost(callbackJs);
            }
        } else {
            //  有指纹模块
            Toast.makeText(context, "请按下指纹按钮识别", Toast.LENGTH_SHORT).show();
            // Success posts "1". Each non-match only shows a toast with the count the library
            // passes. Final failure posts "0".
            mFingerprintIdentify.startIdentify(3, new BaseFingerprint.IdentifyListener() {
                @Override
                public void onSucceed() {
                    String callbackJs = "javascript:" + callbackName + "(\"1\")";
                    if (WebFragment.this.isLocalWebview()) {
                        WebFragment.this.localBrowserPost(callbackJs);

                    } else {
                        WebFragment.this.x5BrowserPost(callbackJs);
                    }
                }

                @Override
                public void onNotMatch(int failedTimes) {
                    Toast.makeText(context, "还可以尝试" + failedTimes + "次", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed() {
                    String callbackJs = "javascript:" + callbackName + "(\"0\")";
                    if (WebFragment.this.isLocalWebview()) {
                        WebFragment.this.localBrowserPost(callbackJs);

                    } else {
                        WebFragment.this.x5BrowserPost(callbackJs);
                    }
                }
            });
        }

    }

    /**
     * Performs the action chosen on the long-press sheet for the captured link and image URLs. A
     * disabled option toasts and returns early, which leaves the sheet open.
     */
    class SheetClickListener implements View.OnClickListener {

        String linkUrl, imageUrl;

        public SheetClickListener(String linkUrl, String imageUrl) {
            this.linkUrl = linkUrl;
            this.imageUrl = imageUrl;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveImage:
                    if (!mAppConfig.longClickSaveImage) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The download starts only when the permission check passes.
                    if (PermissionUtils.checkPermission(getActivity(), true, 121, 1210)) {
                        FileUtils.download(WebFragment.this.context, imageUrl, new FileUtils.DownloadCallback() {
                            @Override
                            public void getDownPath(String path) {
                                AndroidUtils.showToast(WebFragment.this.context, "图片路径：" + path);
                                Message message = Message.obtain();
                                message.obj = path;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onDownPath(List<String> paths) {

                            }

                        });
                    }
                    break;
                case R.id.copyImageUrl:
                    if (!mAppConfig.longClickCopyImageUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AndroidUtils.copyToClipboard(WebFragment.this.context, imageUrl);
                    break;
                case R.id.qrCode:
                    // QR recognition starts only when its permission check passes. The result
                    // comes back as the LongClickImage broadcast handled in ActionReceiver.
                    if (PermissionUtils.checkPermission(getActivity(), true, 122, 1220)) {
                        QRCodeComponent.image(getActivity(), imageUrl);
                    }
                    break;
                case R.id.openBrowser:
                    if (!mAppConfig.browserEnabled) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Opens the link with an implicit VIEW intent, so the system picks the app.
                    intent.setData(Uri.parse(linkUrl));
                    startActivity(intent);
                    break;
                case R.id.copyUrl:
                    if (!mAppConfig.longClickCopyUrl) {
                        Toast.makeText(mMainActivity, "您还没有开启此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AndroidUtils.copyToClipboard(WebFragment.this.context, linkUrl);
                    break;
            }
            // Every option that does not return early dismisses the current sheet.
            bottomSheetDialog.dismiss();
        }
    }

    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each registered action is checked independently, and most forward a result to the
            // page as a JavaScript callback in the active browser.
            String action = intent.getAction();
            // 绑定和解绑
            if ("com.com.jsyh.pushlibrary.jpush.setTag".equals(action)) {
                String callback = intent.getStringExtra("callback");
                String result = intent.getStringExtra("result");
                // The tag result is forwarded with the callback name carried in the broadcast.
                PushComponent.setJPushTagResult(context, getBrowser(), callback, result);
            }

            if ("com.telvolio.webapp.activity.MainActivity.Mi".equals(action)) {
                String result = intent.getStringExtra("code");
                String js = JavaScriptUtils.geneciCallbackFunction(AppPaths.callbackMethod, result);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), js);
            }
            // A QR result from long-press recognition goes through codeResult, which loads http
            // links or shows the text.
            if ("com.momo.zxing.utils.LongClickImage".equals(action)) {
                String result = intent.getStringExtra("result");
                codeResult(result);
            }

            if ("weibo_share_callback".equals(action)) {
                //微博分享的回调
                int state = intent.getIntExtra("code", -1);
                // The share code is swapped before reaching the page. Worked example: 0 becomes 1
                // and 1 becomes 0, while -1 (no code) or any other value passes through unchanged.
                switch (state) {
                    case 0:
                        state = 1;
                        break;
                    case 1:
                        state = 0;
                        break;
                }

                // The share result is posted only when a callback name was recorded in
                // WebUtils.callbackMethod.
                if (!TextUtils.isEmpty(WebUtils.callbackMethod)) {
                    String js = JavaScriptUtils.geneciCallbackFunction(WebUtils.callbackMethod, state + "");
                    JavaScriptUtils.postJsInWebView(context, getBrowser(), js);
                }
            }

            //微博登录
            if ("weibo_login_callback".equals(action)) {
                // The login values come from the broadcast extras and are handed to WeiboComponent
                // with the host activity.
                Bundle bundle = intent.getExtras();
                String token = bundle.getString("token");
                String useId = bundle.getString("uid");
                String refreshToken = bundle.getString("refreshToken");
                WeiboComponent.handleLoginResult(mMainActivity, useId, token, refreshToken);
            }

            if ("hw_push_callback".equals(action)) {

                String token = intent.getStringExtra("token");
                // The token is passed to the callback named in AppPaths.callbackMethod.
                String js = JavaScriptUtils.geneciCallbackFunction(AppPaths.callbackMethod, token);
                JavaScriptUtils.postJsInWebView(context, getBrowser(), js);
            }
        }
    }

    /**
     * 权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hook handles permission results. This class has no further handling after it.
        if (hook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }

    }

    // 处理超时情况
    class LoadErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 is the timeout signal from LoadTimerThread. The dialog's confirm button
            // reloads the active browser.
            switch (msg.what) {
                case 1:
                    customDialog = new ConfirmDialog(
                            context,
                            "title",

                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            if (isLocalWebview()) {
                                localBrowser.reload();
                            } else {
                                x5Browser.reload();
                            }
                        }
                    });
                    customDialog.showMessage("数据加载失败", "取消", "重新加载");
                    // A timeout also counts as the end of the first load, so the update check is
                    // posted here if no page event has posted it yet.
                    if (isFirstLoad) {
                        EventBus.getDefault().post(new CheckUpdate(1));
                        WebFragment.this.isFirstLoad = false;
                    }
                    break;
            }
        }
    }

    /**
     * Holds the timeout dialog so that its click listener can hide it.
     */
    private ConfirmDialog customDialog = null;

    // 开启线程处理请求超时
    public class LoadTimerThread extends Thread {

        @Override
        public void run() {
            // thisThread identifies this instance, so the loop notices when start() replaces it or
            // TimingStop clears it.
            Thread thisThread = Thread.currentThread();
            super.run();

            // Worked example with loadingTime_70 = 20 and loadingTime_100 = 30: progress stuck at
            // 50 triggers the dialog on the check at timer 20, about 20 seconds in. Progress at 85
            // waits until timer 30. Progress reaching 100 stops the timer without a dialog.
            while (thread == thisThread) {
                // 如果进度为 100，则认为加载完成，停止计时
                if (loadProgress == 100) {
                    TimingStop();
                }
                // 进度不到 70 且超过 loadingTime_70 秒，停止计时并提示加载出错
                else if (loadProgress < 70 && timer >= loadingTime_70) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                // 进度不到 100 且超过 loadingTime_100 秒，停止计时并提示加载出错
                else if (loadProgress < 100 && timer >= loadingTime_100) {
                    TimingStop();
                    mLoadhandler.sendEmptyMessage(1);
                }
                try {
                    // timer counts roughly one per second. It is incremented before the sleep, so
                    // the first check always sees 0.
                    timer++;
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
