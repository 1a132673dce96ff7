package com.telvolio.webapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.browser.listeners.ChangeBottomMenuListener;
import com.telvolio.webapp.browser.listeners.NetChangeListeners;
import com.telvolio.webapp.browser.listeners.PermissionListener;
import com.telvolio.webapp.browser.local.LocalBrowserChromeClient;
import com.telvolio.webapp.component.LoginListener;
import com.telvolio.webapp.component.PushComponent;
import com.telvolio.webapp.component.SportStepCommponent;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.eventbus.MainActivityHook;
import com.telvolio.webapp.dialog.ConfirmDialog;
import com.telvolio.webapp.fragment.BrowserCallback;
import com.telvolio.webapp.fragment.LeftMenuFragment;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.share.ActivityCollector;
import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.BottomMenuItemModel;
import com.telvolio.webapp.modes.ContactModel;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.BrandUtils;
import com.telvolio.webapp.utils.ContactReader;
import com.telvolio.webapp.utils.ContentObserverUtils;
import com.telvolio.webapp.utils.HandlerUtils;
import com.telvolio.webapp.utils.HomePageLoader;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.NetworkUtils;
import com.telvolio.webapp.utils.PermissionHandler;
import com.telvolio.webapp.utils.PopupAnchorUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.utils.StateDrawableUtils;
import com.telvolio.webapp.utils.WebUtils;
import com.telvolio.webapp.views.FloatMenuPopup;
import com.telvolio.webapp.views.JsStateListener;
import com.telvolio.webapp.views.MyDrawerLayout;
import com.telvolio.webapp.views.MyFragmentTabHost;
import com.telvolio.webapp.views.NavMenuPopup;
import com.telvolio.webapp.views.TabMenuPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, ChangeBottomMenuListener, NetChangeListeners,
        PermissionListener, LocalBrowserChromeClient.VideoFullScreenCallback, LoginListener, JsStateListener {
    /**
     * Action of the local broadcast that PayResultReceiver handles; senders put the payment result
     * under the "code" extra.
     */
    public static final String PAY_ACTION = "com.telvolio.webapp.activity.MainActivity.PAY";
    /**
     * Name of the page function that the next payment result is passed to. It is public and
     * static, so any code can set it; returnJsCallback reads it and then clears it, so each name
     * that is set receives at most one result.
     */
    public static String jsCallbackMethod;
    public View                 barHeight;
    public FrameLayout          tabhostParent;
    /**
     * Tab host height in pixels, read in onWindowFocusChanged. controlBottomTabLayout uses it as
     * the size the bar is shown or animated to, and uses 58 dp instead while it is still 0.
     */
    public int                  tabHostHeight;
    public MyDrawerLayout       mDrawerLayout;
    public RelativeLayout       mNavigateLayout;
    public TextView             title;
    public ImageView            share;
    public ImageView            mLeftMenu;
    public MyFragmentTabHost     mTabHost;
    private HomePageLoader       homePageLoader;
    private ConfirmDialog        quitDialog;
    private MainActivityHook     hook;
    /**
     * Function codes for the nav buttons, copied from appConfig; the code "-1" hides that button
     * in initNavigationBar.
     */
    private String               leftNavigationConfig;
    private String               rightNavigationConfig;
    private WebFragment          currentWebFragment;
    private FloatMenuPopup       floatMenuPopup;

    /**
     * Nav button codes that can be changed at runtime. When one is empty, onClick fills it from
     * appConfig on the first click, so later clicks reuse the stored value until something else
     * replaces it.
     */
    public String dynamicLeftNavigation;
    public String dynamicRightNavigation;
    /**
     * onDestroy unregisters contentObserver only when this flag is true and the observer is
     * non-null.
     */
    public boolean startScreenshort;
    /**
     * Used on KitKat and lower: landscape sets it to false, and portrait adds one status-bar
     * height back only while it is false, so the spacer is not enlarged twice.
     */
    public boolean isBarHeightVisiable = true;

    /**
     * While true, controlBottomTabLayout returns at once and leaves the tab bar as it is.
     */
    public boolean touchHide;

    /**
     * Last gone value that controlBottomTabLayout received with useJs set to true.
     */
    public boolean jsTabCallGone;
    public  boolean           jsNavCallGone;
    private ContactReader     contactReader;
    public  ContentObserver   contentObserver;
    /**
     * Registered with LocalBroadcastManager in initView and unregistered in onDestroy.
     */
    private PayResultReceiver payReceiver = new PayResultReceiver();
    /**
     * Created and registered only when appConfig.keyListen is on, which is why onDestroy checks it
     * for null.
     */
    private SystemDialogReceiver systemDialogReceiver;

    /**
     * Sets up push, key listening and step counting from appConfig; the view tree itself is built
     * later in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook sees lifecycle, activity results and permission results before this class does;
        // onActivityResult and onRequestPermissionsResult skip their own handling when it reports
        // the event as consumed.
        hook = new MainActivityHook();
        hook.onCreateActivity(this);
        String brand = BrandUtils.getBrand();
        // Picks at most one push channel, checked in order: the first brand needs a positive app
        // id in the manifest meta-data, the second needs both its app id and app key strings to be
        // non-empty, and otherwise JPush is used only when its app key meta-data is non-empty.
        // pushTag records which channel was chosen.
        if (appConfig.pushMessageEnabled) {

            if ("Huawei".equalsIgnoreCase(brand) && (AndroidUtils.getMetaDataValue(this,
                    "com.huawei.hms.client.appid", Integer.class) > 0)) {
                // Stops the JPush service before the brand channel is started.
                PushComponent.stopJpush(this);
                appConfig.pushTag = "3";//华为
                PushComponent.hwInit(this);
            } else if ("Xiaomi".equalsIgnoreCase(brand) && !TextUtils.isEmpty(getResources()
                    .getString(R.string.mi_app_id)) && !TextUtils.isEmpty(getResources().getString(R.string.mi_app_key))) {
                PushComponent.stopJpush(this);
                appConfig.pushTag = "2";//小米

                // The notification icon is a drawable looked up by the name "test", passed
                // together with the launcher icon.
                int pushIcon = ResourceUtils.getDrawableId(this, "test");
                PushComponent.registMiPush(this, appConfig.pushSound, R.mipmap.ic_launcher, pushIcon);
            } else {

                if (!TextUtils.isEmpty(AndroidUtils.getMetaDataValue(this, "JPUSH_APPKEY", String.class))) {
                    appConfig.pushTag = "1";//极光
                    int pushIcon = ResourceUtils.getDrawableId(this, "test");
                    PushComponent.jpushInt(this, appConfig.pushSound, R.mipmap.ic_launcher, pushIcon);
                }
            }

        }
        // keyListen turns on home and recent-apps detection through the close-system-dialogs
        // broadcast; the same flag makes the back and menu keys call hooks in the page.
        if (appConfig.keyListen) {

            systemDialogReceiver = new SystemDialogReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(systemDialogReceiver, filter);


        }
        if (appConfig.openStepEnabled) {
            startSportStep();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {

        // The pay receiver is registered before any layout is set up; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, filter);
        // Chooses one of four layouts by which bar texts are valid alpha values: nav only, tab
        // only, both, or neither. For example, a valid navBarAlphaText with an invalid
        // tabBarAlphaText selects activity_main_nav_alpha.
        if (AndroidUtils.isValidAlpha(appConfig.navBarAlphaText) && !AndroidUtils.isValidAlpha(appConfig.tabBarAlphaText)) {
            setContentView(R.layout.activity_main_nav_alpha);
        } else if (!AndroidUtils.isValidAlpha(appConfig.navBarAlphaText) && AndroidUtils.isValidAlpha(appConfig.tabBarAlphaText)) {
            setContentView(R.layout.activity_main_tab_alpha);
        } else if (AndroidUtils.isValidAlpha(appConfig.tabBarAlphaText) && AndroidUtils.isValidAlpha(appConfig.navBarAlphaText)) {
            setContentView(R.layout.activity_main_full);
        } else {
            setContentView(R.layout.activity_main);
        }
        // tabhostParent has to be found before initTabHost, which hides it when the bottom menu is
        // off, and before controlBottomTabLayout resizes it.
        tabhostParent = findViewById(R.id.tabhostParent);
        initNavigationBar();
        // From KitKat on, the window is made immersive so content draws under the status bar, and
        // the barHeight view is sized to the status-bar height so content starts below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            barHeight = findViewById(R.id.barHeight);
            com.flyco.systembar.SystemBarHelper.immersiveStatusBar(this, 0.0F);
            // When navBarAlpha parses below 1, the second spacer barHeight2 is shown at twice the
            // status-bar height. For example, "0.5" gives 0.5 < 1, so with a 24 px status bar
            // barHeight2 becomes 48 px. A non-numeric value throws NumberFormatException here.
            if (Float.parseFloat(appConfig.navBarAlpha) < 1 && Float.parseFloat(appConfig.navBarAlpha) < 1) {// 状态栏透明和导航栏都是透明的
                View barView = findViewById(R.id.barHeight2);
                ViewGroup.LayoutParams params = barView.getLayoutParams();
                params.height = 2 * com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barView.setLayoutParams(params);
                barView.setVisibility(View.VISIBLE);
            }
            barHeight.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = barHeight.getLayoutParams();
            layoutParams.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
            barHeight.setLayoutParams(layoutParams);
            // The status-bar color comes from statusBarColorValue, but it is replaced by the nav
            // color when the nav bar is on. That color uses the nav alpha text when it is valid
            // and 255, fully opaque, otherwise.
            barHeight.setBackgroundColor(appConfig.statusBarColorValue);
            if (appConfig.navEnabled) {
                barHeight.setBackgroundColor(AndroidUtils.getColorWithAlpha(appConfig.navColor,
                        AndroidUtils.isValidAlpha(appConfig.navBarAlphaText) ? Integer.parseInt(appConfig.navBarAlphaText) : 255));
            }

            //此处如果不设置透明，状态栏不会透明
            com.flyco.systembar.SystemBarHelper.setHeightAndPadding(this, barHeight);

            // A value of 1 asks for dark status-bar text and icons so they stay readable on a
            // light bar.
            if (appConfig.stateBarTextColor == 1) {
                AndroidUtils.setStatusBarDarkText(getWindow(), true);
            }
        } else {
            // Below KitKat there is no immersive status bar, so the spacer is hidden.
            View barView = findViewById(R.id.barHeight);
            barView.setVisibility(View.GONE);
        }

        // The tab host is built before homePageLoader is created and the home page is loaded;
        // loadHomePage needs homePageLoader, and onWindowFocusChanged reads mTabHost.
        initCopyright();
        //底部tab菜单初始化
        initTabHost();
        //侧滑菜单
        initDrawer();
        homePageLoader = new HomePageLoader(activity);
        /** 加载首页 */
        loadHomePage();

    }

    /**
     * Sets the title color, the divider, the background alpha and the two nav buttons. When the
     * nav bar is off, only the title is set up, and mNavigateLayout, share and mLeftMenu stay
     * null, which is why onShowFull and onHideFull check mNavigateLayout.
     */
    private void initNavigationBar() {
        title = findViewById(R.id.navTitle);
        title.setTextColor(appConfig.navTextColorValue);
        if (!appConfig.navEnabled) {
            findViewById(R.id.navLayout).setVisibility(View.GONE);
            findViewById(R.id.navLine).setVisibility(View.GONE);
        } else {
            // A bad navBarLineColor string or an unparsable navBarAlpha only skips the divider
            // steps, because the exception is caught and printed.
            try {
                findViewById(R.id.navLine).setBackgroundColor(Color.parseColor(appConfig.navBarLineColor));
                // When navBarAlpha is below 1 the divider is hidden, so the nav bar joins the
                // status-bar area without a line between them.
                if (Float.parseFloat(appConfig.navBarAlpha) < 1) {// 状态栏透明 那么导航就结合在一起
                    findViewById(R.id.navLine).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An alpha value of "0" hides the bar, but its background and buttons are still
            // configured below.
            if (appConfig.navBarAlphaValue.equals("0")) {
                findViewById(R.id.navLayout).setVisibility(View.GONE);
            }
            mNavigateLayout = findViewById(R.id.navLayout);
            //判断透明度
            mNavigateLayout.setBackgroundColor(appConfig.navColorValue);
            // The alpha text is parsed as an int and passed to Drawable.setAlpha, which takes 0 to
            // 255; "128" gives the background about half opacity.
            if (AndroidUtils.isValidAlpha(appConfig.navBarAlphaText)) {
                mNavigateLayout.getBackground().setAlpha(Integer.parseInt(appConfig.navBarAlphaText));
            }
            rightNavigationConfig = appConfig.navBarRightBtnFunction;

            share = findViewById(R.id.share);
            share.setOnClickListener(this);
            // "-1" hides the right button, and any other non-empty code shows it with the drawable
            // named by rightBtn. An empty code leaves the visibility from the layout.
            if (!TextUtils.isEmpty(rightNavigationConfig) && "-1".equals(rightNavigationConfig)) {
                share.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(rightNavigationConfig)) {
                share.setVisibility(View.VISIBLE);
                share.setImageResource(ResourceUtils.getDrawableId(this, appConfig.rightBtn));
            }

            leftNavigationConfig = appConfig.navBarLeftBtnFunction;
            mLeftMenu = findViewById(R.id.ivOpenLeft);
            mLeftMenu.setOnClickListener(this);
            // Same rule for the left button, using the drawable named by leftBtn.
            if (!TextUtils.isEmpty(leftNavigationConfig) && "-1".equals(leftNavigationConfig)) {
                mLeftMenu.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(leftNavigationConfig)) {
                mLeftMenu.setImageResource(ResourceUtils.getDrawableId(this, appConfig.leftBtn));
                mLeftMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The height is read when the window gains focus rather than in initView, because the tab host
     * may not be measured yet when initView runs. It runs on every focus change, so later resizes
     * are picked up as well.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        /** 这个时候屏幕可能没有上色呢，这里还是这样取高度吧 */
        tabHostHeight = mTabHost.getHeight();
    }

    /**
     * 版权标题
     */
    private void initCopyright() {
        if (appConfig.copyrightBtnEnabled) {

            TextView copyright = findViewById(R.id.copyright);
            if (AndroidUtils.isValidAlpha(appConfig.tabBarAlphaText)) {
                copyright.getBackground().setAlpha(Integer.parseInt(appConfig.tabBarAlphaText));
            }
            copyright.setVisibility(View.VISIBLE);

            final String title;
            final String url;

            if (TextUtils.isEmpty(AppPaths.copyrightTitle)) {
                title = appConfig.copyrightLabel;
                url = appConfig.copyrightUrl;
            } else {
                title = AppPaths.copyrightTitle;
                url = AppPaths.copyrightUrl;
            }
            copyright.setText(title);
            copyright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);


                    intent.putExtra("titleText", title);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The drawer always starts locked closed. With the left menu enabled it gets LeftMenuFragment,
     * an optional background and a slide animation.
     */
    private void initDrawer() {
        mDrawerLayout = findViewById(R.id.id_drawerLayout);
        // A transparent scrim means the page is not dimmed while the drawer is open.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (appConfig.leftMenuEnabled) {
            getSupportFragmentManager().beginTransaction().add(R.id.left_menu_content, new LeftMenuFragment()).commit();
            if (appConfig.leftBgImageId > 0) {
                mDrawerLayout.setBackgroundResource(appConfig.leftBgImageId);
            }


            // Only swipe "2" lets the user open the drawer by swiping; with any other value it
            // opens only through openLeftMenu, since a drawer locked closed can still be opened in
            // code.
            if (appConfig.swipe.equals("2")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            initDrawerListener();

        }
    }

    /**
     * Animates the content and the menu while the drawer slides, in a style chosen by
     * leftMenuType.
     */
    private void initDrawerListener() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            // slideOffset goes from 0 when closed to 1 when open, and scale is its complement. In
            // type "0", the menu scales from 0.7 to 1, its alpha goes from 0.6 to 1, and the
            // content shrinks from 1 to 0.8 around its left-middle point while moving right by the
            // menu width times the offset. At offset 0.5, the content is scaled 0.9, the menu is
            // scaled 0.85 with alpha 0.8, and the content moves half the menu width.
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                if (appConfig.leftMenuType.equals("0")) {
                    // Only the drawer view tagged "LEFT" is animated in type "0", and getTag is
                    // called without a null check, so the drawer view needs a tag.
                    if (view.getTag().equals("LEFT")) {
                        WebFragment fragment = (WebFragment) getCurrentFragment();
                        // The browser switches to a software layer while sliding, and
                        // onDrawerClosed sets it back to LAYER_TYPE_NONE.
                        fragment.setBrowserLayerType(View.LAYER_TYPE_SOFTWARE);

                        float leftScale = 1 - 0.3f * scale;

                        com.nineoldandroids.view.ViewHelper.setScaleX(view, leftScale);
                        com.nineoldandroids.view.ViewHelper.setScaleY(view, leftScale);
                        com.nineoldandroids.view.ViewHelper.setScaleX(mContent, rightScale);
                        com.nineoldandroids.view.ViewHelper.setScaleY(mContent, rightScale);
                        com.nineoldandroids.view.ViewHelper.setAlpha(view, 0.6f + 0.4f * (1 - scale));
                        com.nineoldandroids.view.ViewHelper.setTranslationX(mContent, view.getMeasuredWidth() * (1 - scale));// 设置content随着菜单拉出而右移动
                        com.nineoldandroids.view.ViewHelper.setPivotX(mContent, 0);
                        com.nineoldandroids.view.ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                        mContent.postInvalidate();

                    }
                } else if (appConfig.leftMenuType.equals("1")) {
                    // Type "1" only fades the menu and moves the content, without scaling. Type
                    // "2" leaves the drawer's default motion.
                    com.nineoldandroids.view.ViewHelper.setAlpha(view, 0.6f + 0.4f * (1 - scale));

                    com.nineoldandroids.view.ViewHelper.setTranslationX(mContent, view.getMeasuredWidth() * (1 - scale));// 设置content随着菜单拉出而右移动
                    com.nineoldandroids.view.ViewHelper.setPivotX(mContent, 0);
                    com.nineoldandroids.view.ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                } else if (appConfig.leftMenuType.equals("2")) {
                }
            }

            // Restores the browser layer type that onDrawerSlide changed. Like onDrawerSlide, it
            // casts the current fragment to WebFragment.
            @Override
            public void onDrawerClosed(View drawerView) {
                WebFragment fragment = (WebFragment) getCurrentFragment();
                fragment.setBrowserLayerType(View.LAYER_TYPE_NONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }


    /**
     * 底部tab菜单
     */
    private void initTabHost() {

        // Sets up the bottom tabs and selects the default one. The tabs are created even when the
        // bottom menu is disabled, because every page lives in a tab fragment; only the bar is
        // hidden.
        mTabHost = findViewById(android.R.id.tabhost);

        mTabHost.setOnTabChangedListener(this);
        // setup binds the host to the fragment manager and the realtabcontent container. It has to
        // run before initTabs calls addTab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }

        initTabs();
        // The configured default index is selected; otherwise the first tab is selected.
        if (appConfig.uiConfig.getTabConfig() != null) {
            mTabHost.setCurrentTab(appConfig.uiConfig.getTabConfig().getDefaultIndex());
        } else {
            mTabHost.setCurrentTab(0);
        }
        // An unparsable tabBarLineColor keeps the divider's layout color.
        try {
            findViewById(R.id.divide).setBackgroundColor(Color
                    .parseColor(appConfig.tabBarLineColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!appConfig.bottomMenuEnabled) {
            tabhostParent.setVisibility(View.GONE);// 不显示就可以隐藏
            findViewById(R.id.divide).setVisibility(View.GONE);
        }


    }

    /**
     * 底部菜单
     */
    private void initTabs() {
        // index links each tab's tag "tab" + index, its tab_index argument, and its child view in
        // the tab widget. onTabChanged depends on that tag format.
        int index = 0;
        boolean isIconOnly = false;
        int height = 0;
        if (appConfig.bottomMenuEnabled) {//判断是否显示底部菜单

            // isIconOnly becomes true when every item is text-only (type 3) or every item is
            // icon-only (type 2). For item types [3, 3], textOnlyCount 2 equals the size 2, so the
            // flag is true and the icons of the type-3 items are hidden. For [1, 3] it stays
            // false.
            int textOnlyCount = 0;
            int iconOnlyCount = 0;
            for (LayoutItem item : appConfig.uiConfig.getTabConfig().getItems()) {
                if (item.getType() == 3) {
                    textOnlyCount++;
                }
                if (item.getType() == 2) {
                    iconOnlyCount++;
                }

            }
            if (textOnlyCount == appConfig.uiConfig.getTabConfig().getItems().size() || iconOnlyCount == appConfig.uiConfig.getTabConfig().getItems().size()) isIconOnly = true;

            // tabCount is passed to TabMenuPopup when a tab's submenu opens.
            tabCount = appConfig.uiConfig.getTabConfig().getItems().size();

            /** 设置tabhost高度 */
            try {
                // The configured height is in dp and is converted to pixels. A non-numeric value
                // or a result of 0 or less falls back to 45 dp. When the bottom menu is off,
                // height stays 0, and icons are not sized on that path either.
                height = AndroidUtils.dip2px(MainActivity.this, Integer.parseInt(appConfig.uiConfig.getTabConfig().getHeight()));
                if (height <= 0) {
                    height = AndroidUtils.dip2px(MainActivity.this, 45);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                height = AndroidUtils.dip2px(MainActivity.this, 45);
            }
            ViewGroup.LayoutParams params = mTabHost.getLayoutParams();
            params.height = height;
            mTabHost.setLayoutParams(params);
            mTabHost.requestLayout();

        }

        // Both tab backgrounds default to white. A bad background color keeps white for both; a
        // bad select color keeps white only for the select state, since the normal color was
        // already set.
        int tabBackColor = Color.WHITE;
        int tabSelectBackColor = Color.WHITE;

        try {
            tabBackColor = Color.parseColor(appConfig.uiConfig.getTabConfig().getBackgroundColor());
            tabSelectBackColor = Color.parseColor(appConfig.uiConfig.getTabConfig().getBackgroundSelectColor());


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text size is parsed as a whole number and, through TextView.setTextSize(float),
        // treated as sp.
        String textSize = appConfig.uiConfig.getTabConfig().getTextSize();

        for (final LayoutItem item : appConfig.uiConfig.getTabConfig().getItems()) {

            TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + index);
            View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);

            if (appConfig.bottomMenuEnabled) {//是否开启底部菜单，如果不开启这里就什么都不设置了

                indicator.setBackgroundDrawable(StateDrawableUtils.createBackground(
                        tabBackColor, tabSelectBackColor));
                if (AndroidUtils.isValidAlpha(appConfig.tabBarAlphaText)) {
                    indicator.getBackground().setAlpha(Integer.parseInt(appConfig.tabBarAlphaText));
                }
                final TextView title = indicator.findViewById(R.id.tab_title);
                ImageView icon = indicator.findViewById(R.id.ivTabIcon);
                if (!TextUtils.isEmpty(textSize)) {
                    title.setTextSize(Integer.parseInt(textSize));
                }
                // Types: 1 shows an icon and text, 2 shows only an icon, 3 shows only text. Text
                // colors come from the tab config as normal and selected states.
                if (item.getType() == 1 || item.getType() == 3) {//type 3 仅文字
                    if (isIconOnly) icon.setVisibility(View.GONE);
                    String txtColor = appConfig.uiConfig.getTabConfig().getTextColor();
                    String txtSelectColor = appConfig.uiConfig.getTabConfig().getTextSelectColor();
                    title.setTextColor(StateDrawableUtils.createColorStateList(Color.parseColor(txtColor), Color.parseColor(txtSelectColor)));
                    title.setText(item.getTitle());
                }

                if (item.getType() == 1 || item.getType() == 2) { // 默认

                    // The icon is a square of side height / 2 - 10 pixels. For example, 45 dp at
                    // density 2 gives 90 px, so the icon side is 35 px.
                    icon.setLayoutParams(new LinearLayout.LayoutParams(height / 2 - 10, height / 2 - 10));

                    icon.setImageDrawable(StateDrawableUtils.createIconDrawable(this,
                            item.getImageDefault(), item.getImageSelect()));

                    if (item.getType() == 2) {//type 2 仅图标
                        title.setVisibility(View.GONE);
                    }
                    if (item.getType() == 2) {
                        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }


                }
            }
            tabSpec.setIndicator(indicator);
            // The content factory returns an empty View; the page shown for the tab is the
            // fragment whose class is added below.
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            Bundle bundle = new Bundle();
            // isFirstLoad is true for the default tab. For the other tabs it is true only when the
            // bottom menu is off. With default index 0 and the menu on, tab0 gets true and tab1
            // gets false.
            bundle.putBoolean("isFirstLoad", index == appConfig.uiConfig.getTabConfig().getDefaultIndex() ? true :
                    !appConfig.bottomMenuEnabled);
            bundle.putString("titleText", item.getName());
            // A non-empty clickEvent is passed to the fragment as its url instead of the item's
            // url.
            String itemUrl = TextUtils.isEmpty(item.getClickEvent()) ? item.getUrl() : item.getClickEvent();
            bundle.putString("url", itemUrl);
            bundle.putInt("tab_index", index);


            // Only the class of the fresh instance is used; the tab host receives the bundle with
            // it.
            mTabHost.addTab(tabSpec,
                    WebFragment.newInstance().getClass(), bundle);

            // Each tab gets a touch listener that sees the press before the tab widget does. Where
            // TabTouchListener returns true, the tab does not switch.
            mTabHost.getTabWidget().getChildAt(index)
                    .setOnTouchListener(new TabTouchListener(index, item));
            index++;
        }
    }

    private int tabCount;

    /// 表示搜索 图标 菜单等按钮
    @Override
    public void onClick(View view) {
        // Handles the two nav buttons. A code of "10" opens a dropdown built from the left or
        // right menu config, and only if that config has items. Any other code goes to the current
        // WebFragment's getFunction.
        switch (view.getId()) {
            case R.id.ivOpenLeft:
                // When the runtime code is empty, the configured code is used and stored; when
                // both are empty, the click does nothing.
                if (dynamicLeftNavigation == null || TextUtils.isEmpty(dynamicLeftNavigation)) {
                    if (TextUtils.isEmpty(appConfig.navBarLeftBtnFunction)) {
                        return;
                    } else {
                        dynamicLeftNavigation = appConfig.navBarLeftBtnFunction;
                    }
                }
                if (dynamicLeftNavigation.equals("10")) {

                    if (appConfig.uiConfig.getLeftMenuConfig() != null && appConfig.uiConfig.getLeftMenuConfig().getMenuItems() != null && appConfig.uiConfig.getLeftMenuConfig().getMenuItems().size() > 0) {
                        navMenuPopup = new NavMenuPopup(this, appConfig.uiConfig.getLeftMenuConfig(), null);
                        navMenuPopup.showAsDropDown(view, 0, 5);
                    }
                } else {
                    ((WebFragment) getCurrentFragment()).getFunction(
                            dynamicLeftNavigation);
                }
                break;

            case R.id.share:
                // Same fallback for the right button, using navBarRightBtnFunction and the right
                // menu config.
                if (dynamicRightNavigation == null || TextUtils.isEmpty(dynamicRightNavigation)) {
                    if (TextUtils.isEmpty(appConfig.navBarRightBtnFunction)) {
                        return;
                    } else {
                        dynamicRightNavigation = appConfig.navBarRightBtnFunction;
                    }
                }
                if (dynamicRightNavigation.equals("10")) {


                    if (appConfig.uiConfig.getRightMenuConfig() != null && appConfig.uiConfig.getRightMenuConfig().getMenuItems() != null && appConfig.uiConfig.getRightMenuConfig().getMenuItems().size() > 0) {
                        navMenuPopup = new NavMenuPopup(this, null, appConfig.uiConfig.getRightMenuConfig());
                        navMenuPopup.showAsDropDown(view, 0, 5);
                    }
                } else {
                    ((WebFragment) getCurrentFragment()).getFunction(
                            dynamicRightNavigation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when the video goes full screen; the nav bar is hidden, and onHideFull shows it
     * again.
     */
    @Override
    public void onShowFull() {
        if (mNavigateLayout != null) mNavigateLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHideFull() {
        if (mNavigateLayout != null) mNavigateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeBottomMenu(final BottomMenuItemModel model) {

        // Item ids past the last tab index are ignored without any change.
        if (model.getItemId() > appConfig.uiConfig.getTabConfig().getItems().size() - 1) {
            return;
        }
        // The work runs on the UI thread because it touches views; runOnUiThread runs it at once
        // when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View indicator = mTabHost.getTabWidget().getChildTabViewAt(model.getItemId());
                ImageView iconView = indicator.findViewById(R.id.ivTabIcon);
                TextView titleView = indicator.findViewById(R.id.tab_title);
                // The icon is replaced only when both images are given. Its size comes from the
                // current tab host height using the same height / 2 - 10 rule as initTabs.
                if (!TextUtils.isEmpty(model.getImageDefault()) && !TextUtils.isEmpty(model
                        .getImageSelect())) {
                    iconView.setLayoutParams(new LinearLayout.LayoutParams(mTabHost.getHeight() / 2 - 10,
                            mTabHost.getHeight() / 2 - 10));
                    iconView.setImageDrawable(StateDrawableUtils.createIconDrawable(MainActivity.this,
                            model.getImageDefault(), model.getImageSelect()));
                }
                if (!TextUtils.isEmpty(model.getTitle())) {
                    titleView.setText(model.getTitle());
                }

                // A font size of -1 keeps the current size.
                if (model.getFontSize() != -1) {
                    titleView.setTextSize(model.getFontSize());
                }

                if (!TextUtils.isEmpty(model.getColorDefault()) && !TextUtils.isEmpty(model
                        .getColorSelect())) {
                    titleView.setTextColor(StateDrawableUtils.createColorStateList(Color.parseColor(model
                                    .getColorDefault()),
                            Color.parseColor(model.getColorSelect())));
                }
                // Style strings use the same meanings as item types: "1" shows both, "2" shows the
                // icon only, "3" shows the text only. Any other value leaves the visibility as it
                // is.
                if (!TextUtils.isEmpty(model.getStyle())) {
                    if (model.getStyle().equals("1")) {             //显示两者
                        iconView.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                    } else if (model.getStyle().equals("2")) {      //仅显示图标
                        iconView.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                    } else if (model.getStyle().equals("3")) {      //仅显示文字
                        iconView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                    }
                }


                // The name, url, function and clickEvent are written into the tab config items.
                // onTabChanged and the selection step below read them from there.
                if (!TextUtils.isEmpty(model.getName())) {
                    appConfig.uiConfig.getTabConfig().getItems().get(model.getItemId()).setName(model.getName()); //设置它的名

                }
                // A new url takes priority. A function is stored only when no url is given, and it
                // clears the url, because taps check the url first and would otherwise never reach
                // the function.
                if (!TextUtils.isEmpty(model.getUrl())) {
                    appConfig.uiConfig.getTabConfig().getItems().get(model.getItemId())
                            .setUrl(model.getUrl());
                } else if (!TextUtils.isEmpty(model.getFunction())) {//原生菜单的参数是放在这里的
                    appConfig.uiConfig.getTabConfig().getItems().get(model.getItemId())
                            .setUrl("");
                    appConfig.uiConfig.getTabConfig().getItems().get(model.getItemId())
                            .setFunction(model.getFunction());
                }

                if (!TextUtils.isEmpty(model.getClickEvent())) {
                    appConfig.uiConfig.getTabConfig()
                            .getItems()
                            .get(model.getItemId())
                            .setClickEvent(model.getClickEvent());
                }

                // When selectId is a valid index, a tab with a url is switched to and its fragment
                // is notified with the flag true. A tab without a url runs its function code the
                // same way a tap does. An out-of-range selectId only applies the changes above.
                if (model.getSelectId() > -1 && model.getSelectId() < appConfig.uiConfig.getTabConfig().getItems().size
                        ()) {
                    if (!TextUtils.isEmpty(appConfig.uiConfig.getTabConfig().getItems().get(model.getSelectId()).getUrl())) {
                        mTabHost.setCurrentTab(model.getSelectId());
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null && currentFragment instanceof BrowserCallback) {
                            ((BrowserCallback) currentFragment).onTabReselect(appConfig.uiConfig.getTabConfig().getItems
                                    ().get(model.getSelectId()), model.getSelectId(), true);
                        }
                        return;
                    } else if (!TextUtils.isEmpty(appConfig.uiConfig.getTabConfig().getItems().get(model.getSelectId())
                            .getFunction())) {

                        LayoutItem item = appConfig.uiConfig.getTabConfig().getItems().get(model.getSelectId());

                        switch (item.getFunction()) {
                            case "0":
                                EventBus.getDefault().post("share");
                                break;
                            case "1":
                                EventBus.getDefault().post("qrzxing");
                                break;
                            case "2":
                                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(intent);
                                break;
                            case "3":
                                EventBus.getDefault().post("clearCache");
                                break;
                            case "4":
                                openBrowser();
                                break;
                            case "5":
                                EventBus.getDefault().post("goForward");
                                break;
                            case "6":
                                EventBus.getDefault().post("goBack");
                                break;
                            case "7":
                                EventBus.getDefault().post("reload");
                                break;
                            case "8":
                                quit();
                                break;
                            case "9":
                                openLeftMenu();
                                break;
                            case "10":
                                // Code "10" anchors the submenu popup to the selected tab's own
                                // indicator, and only if the item has sub-items.
                                View selectedIndicator = mTabHost.getTabWidget().getChildTabViewAt(model
                                        .getSelectId());

                                if (item.getSubItems() != null && item.getSubItems().size() > 0) {
                                    showTabMenu(selectedIndicator, item);
                                }

                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onGranted(int requestCode) {
        // Runs after a requested permission is granted. Code 10121 opens the contact picker with
        // request 10124, which onActivityResult handles. Codes 10122, 10125 and 10131 answer the
        // page right away.
        switch (requestCode) {

            //选择一个联系人
            case 10121:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract
                        .Contacts.CONTENT_URI);
                startActivityForResult(intent, 10124);
                break;
            //读取联系人列表
            case 10122:
                ContactReader reader = new ContactReader(this);

                // The whole contact list is serialized to JSON and passed to allContactsCallback.
                String result = gson.toJson(reader.readContacts());
                postJsResult(AppPaths.allContactsCallback, result);
                break;

            case 10125:
                // A contact is added only when a name was stored in AppPaths beforehand; the page
                // receives "1" when it was added and "0" when it was not.
                if (!TextUtils.isEmpty(AppPaths.contactName)) {
                    AddContact contact = new AddContact();
                    contact.setName(AppPaths.contactName);
                    contact.setPhone(AppPaths.contactPhone);
                    boolean added = new ContactReader(this).addContact(contact);
                    if (added) {
                        postJsResult(AppPaths.addContactCallback, "1");
                    } else {
                        postJsResult(AppPaths.addContactCallback, "0");
                    }
                }
                break;

            // The phone info is serialized to JSON for the callback named in appConfig.
            case 10131:
                postJsResult(appConfig.getPhoneInfoCallback(), gson.toJson(AndroidUtils.getPhoneInfo(this)));
                break;
        }
    }


    @Override
    public void onDenied(List<String> denied, int requestCode) {
        // Only the contact codes show a denial dialog; any other denied code, such as 10131, is
        // ignored here.
        switch (requestCode) {

            case 10121:
            case 10122:
                PermissionHandler.showDeniedDialog(this, "读取联系人", -1);
                break;

            case 10125:
                PermissionHandler.showDeniedDialog(this, "修改联系人", -1);
                break;
        }
    }

    /**
     * Builds the callback call with JavaScriptUtils and posts it into whichever browser the
     * current WebFragment uses.
     */
    private void postJsResult(String callback, String value) {
        String js = JavaScriptUtils.geneciCallbackFunction(callback, value);
        if (AndroidUtils.isLocalBrowser(this)) {
            JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getLocalBrowser(), js);
        } else {
            JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getX5Browser(), js);
        }
    }

    @Override
    public void onNetType(String type) {
        // Network changes reach the page only when a callback name has been registered in
        // AppPaths.
        if (!AppPaths.netChangeCallback.equals("")) {
            String js = JavaScriptUtils.geneciCallbackFunction(AppPaths.netChangeCallback, type);
            if (AndroidUtils.isLocalBrowser(this)) {
                JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getLocalBrowser(), js);
            } else {
                JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getX5Browser(), js);
            }
        }
    }

    /**
     * Each menu click closes its popup first, then runs the item's function code.
     */
    @Override
    public void menuItemClick(LayoutItem item) { //导航菜单点击
        if (navMenuPopup != null) {
            navMenuPopup.dismiss();
        }
        dispatchMenuFunction(item.getMenuFunction(), item.getUrl());
    }

    public void menuItemClick(FloatMenuItem item) { //悬浮菜单点击
        if (floatMenuPopup != null) {
            floatMenuPopup.dismiss();
        }
        dispatchMenuFunction(item.getBtnFunction(), item.getBtnJs());
    }


    /**
     * Only all-digit codes run. Codes 0 to 9 match the tab functions, "10" has no case here, and
     * "11" uses url. An http URL is posted as a plain EventBus string; tel, sms and mailto URLs
     * are assigned to window.location. Script text is wrapped in an immediately invoked function.
     * For example, "javascript:foo()" becomes "javascript:(!function(){javascript:foo()}())",
     * where the inner "javascript:" is read as a statement label, so foo() still runs.
     */
    private void dispatchMenuFunction(String menuFunction, String url) {
        if (TextUtils.isEmpty(menuFunction)) return;
        if (Pattern.matches("\\d+", menuFunction)) {

            switch (menuFunction) {
                case "0":
                    EventBus.getDefault().post("share");
                    break;
                case "1":
                    EventBus.getDefault().post("qrzxing");
                    break;
                case "2":
                    Intent intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                    break;
                case "3":
                    EventBus.getDefault().post("clearCache");
                    break;
                case "4":
                    openBrowser();
                    break;
                case "5":
                    EventBus.getDefault().post("goForward");
                    break;
                case "6":
                    EventBus.getDefault().post("goBack");
                    break;
                case "7":
                    EventBus.getDefault().post("reload");
                    break;
                case "8":
                    quit();
                    break;
                case "9":
                    openLeftMenu();
                    break;
                case "11":
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            EventBus.getDefault().post(url);
                            return;
                        } else if (url.startsWith("tel:") || url.startsWith("sms") || url.regionMatches(true, 0, "mailto:", 0, 7)) {
                            ((WebFragment) getCurrentFragment()).postJS("window.location.href = '" + url + "'");
                        } else if (url.startsWith("BSL.")) {
                            ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + url + "}())");
                        } else if (url.startsWith("javascript:")) {
                            ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + url + "}())");
                        }
                    }

                    break;
            }

        }
    }


    /**
     * Passes an empty string to the current WebFragment's onAwakeOtherBrowser.
     */
    public void openBrowser() {
        ((WebFragment) getCurrentFragment()).onAwakeOtherBrowser("");
    }

    private TabMenuPopup tabMenuPopup;


    /**
     * A new popup is built on every call, sized with tabCount.
     */
    private void showTabMenu(View view, LayoutItem item) {
        tabMenuPopup = new TabMenuPopup(this, item.getSubItems(), tabCount);
        if (tabMenuPopup != null) {
            tabMenuPopup.showAsDropDown(view, 0, 5);
        }
    }


    /**
     * Looks up the fragment by the current tab's tag. It can return null before the tab's fragment
     * has been added; most callers cast the result to WebFragment without checking.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    public WebFragment getWebFragment() {
        return (WebFragment) getCurrentFragment();
    }

    /**
     * 像task这样的快捷键需要在这里监听到
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With keyListen on, the menu key calls onTask() in the page. The event is still passed on
        // to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (appConfig.keyListen) {
                    getWebFragment().postJS("javascript:onTask();");
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // With keyListen on, the page's onBack() is called, but native back handling continues
        // regardless.
        LogUtils.log("onbackpresed -----");
        //拦截器
        if (appConfig.keyListen) {
            getWebFragment().postJS("javascript:onBack();");
        }
        // With the exit dialog on and exitType "0", the page history is used only while there is a
        // network connection; otherwise, or with any other exitType, the press goes to
        // exitOnDoublePress. With the exit dialog off, the history is used when online, and the
        // app exits at once when it is not.
        if (appConfig.exitDialogEnabled) {  //是否开启双击返回
            if (appConfig.exitType.equals("0")) {
                if (AndroidUtils.getNetworkType(this) != NetworkUtils.NONE) {
                    if (((WebFragment) getCurrentFragment()).canGoback()) {
                        if (!AndroidUtils.isLocalBrowser(this)) {
                            ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                        } else {
                            ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                        }
                    } else {
                        exitOnDoublePress();
                    }
                } else {
                    exitOnDoublePress();
                }
            } else {
                exitOnDoublePress();
            }
        } else {
            if (AndroidUtils.getNetworkType(this) != NetworkUtils.NONE && ((WebFragment) getCurrentFragment()).canGoback()) {
                if (!AndroidUtils.isLocalBrowser(this)) {
                    ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                } else {
                    ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                }
            } else {
                exitApp();
            }
        }
    }

    /**
     * 双击返回退出
     */
    private long mLastBackPressTime;

    /**
     * 双击返回
     */
    private void exitOnDoublePress() {
        // A press more than 2000 ms after the last recorded one counts as a first press: its time
        // is recorded, then the page goes back if it can, or shows a toast when exitMode is "1". A
        // press within 2000 ms calls quit. Since mLastBackPressTime starts at 0, the first press
        // is always a first press. Presses at 10000 ms and 11500 ms quit, because the gap of 1500
        // ms is not over 2000.
        if (System.currentTimeMillis() - mLastBackPressTime > 2000) {
            mLastBackPressTime = System.currentTimeMillis();
            if (((WebFragment) getCurrentFragment()).canGoback()) {
                if (AndroidUtils.isLocalBrowser(this)) {
                    ((WebFragment) getCurrentFragment()).getLocalBrowser().goBack();
                } else {
                    ((WebFragment) getCurrentFragment()).getX5Browser().goBack();
                }
            } else if ("1".equals(appConfig.exitMode)) {//判断是否启动二次退出提醒
                Toast.makeText(MainActivity.this, "再按一次退出应用", Toast
                        .LENGTH_SHORT).show();
            }
        } else {
            quit();
        }
    }


    /**
     * 退出
     */
    public void quit() {
        // exitMode "0" asks for confirmation in one dialog that is created once and reused; any
        // other mode exits at once.
        if ("0".equals(appConfig.exitMode)) {
            if (quitDialog == null) {
                quitDialog = new ConfirmDialog(activity, "确定退出吗？", "取消", "确定",
                        null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitApp();
                    }
                });
            }
            quitDialog.show();
        } else {
            exitApp();
        }
    }

    /**
     * Clears the saved js_orientation preference, finishes every activity that ActivityCollector
     * tracks, then ends the process with System.exit.
     */
    private void exitApp() {
        PreferenceUtils.remove(this, "js_orientation");
        ActivityCollector.getInstance().finishAll();
        System.exit(0);
    }

    public void error(String msg, Object error) {
    }

    /**
     * Created again on each call of openUrlOrConfirm that gets a non-URL value.
     */
    private ConfirmDialog urlDialog; //当不是一个网址的时候，js返回参数的时候用这个来提示。

    /**
     * Text starting with "http" is loaded in the current browser; any other text is shown in a
     * dialog whose confirm button only hides it.
     */
    private void openUrlOrConfirm(String url) {
        if (url.startsWith("http")) {
            if (AndroidUtils.isLocalBrowser(this)) {
                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(url);
            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(url);
            }
        } else {
            urlDialog = new ConfirmDialog(this, url, "取消", "确定",
                    null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    urlDialog.hide();
                }
            });
            urlDialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These three request codes are passed to TencentComponent's share-result handling;
        // handling then continues below.
        if (requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11101) {
            TencentComponent.handleShareResult(this, requestCode, resultCode, data);
        }
        // A picked contact is read and posted as JSON to singleContactCallback. A null data
        // returns early and skips the rest of this method.
        if (requestCode == 10124) {
            if (data == null) return;
            contactReader = new ContactReader(MainActivity.this);
            ContactModel model = contactReader.readContact(data);
            String contactJson = gson.toJson(model);
            String js = JavaScriptUtils.geneciCallbackFunction(AppPaths.singleContactCallback, contactJson);
            JavaScriptUtils.postJsInWebView(this, ((WebFragment) getCurrentFragment()).getBrowser(), js);

        }

        // Handling continues only when the result is not a return from permission settings and the
        // hook does not consume it.
        if (!onActivityResutlForPermission(requestCode) && (hook == null || !hook.onActivityResult(requestCode, resultCode, data))) {
            /**区别扫码标记*/
            if (requestCode == 1000 && data != null) {//新页面扫描二维码事件
                String callback = data.getStringExtra("callback");
                String value = data.getStringExtra("data");
                // scanMode 1 opens or shows the scanned value. With another scanMode and
                // scanResultMode "0", the value goes to the page's callback. Both other paths
                // reset scanMode to 1, so the other mode lasts for only one scan.
                if (AppPaths.scanMode == 1) {
                    openUrlOrConfirm(value);
                } else if (AppPaths.scanResultMode.equals("0")) {
                    // 扫码内容放进 JS 字符串前先转义
                    String safeValue = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    String js = "javascript:" + callback + "('" + safeValue + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), js);
                    AppPaths.scanMode = 1;
                } else {
                    AppPaths.scanMode = 1;
                    openUrlOrConfirm(value);
                }
            } else {
                // Results not handled above go to the current fragment, then to WeiboComponent for
                // its login check.
                currentWebFragment = (WebFragment) getCurrentFragment();

                if (currentWebFragment != null) {
                    currentWebFragment.onActivityResult(requestCode, resultCode, data);
                }
                //获取微博验证回调
                WeiboComponent.setLoginResult(requestCode, resultCode, data);

                // Result code 2000 clears the stored video URL.
                if (requestCode == 2000) {
                    AppPaths.videoUrl = null;
                }


            }

        }

    }


    /**
     * Called when returning from a settings screen. Each known code checks its permission again,
     * runs the pending action if it is now granted, and returns true so onActivityResult stops
     * there. A code that is still denied or unknown returns false.
     */
    public boolean onActivityResutlForPermission(int requestCode) {

        switch (requestCode) {
            case 1100:
                int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest
                        .permission.CAMERA);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                    // The scanner is posted to the main handler, so it opens after the current
                    // result dispatch has finished.
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            WebUtils.openQRCodeScanner(MainActivity.this,
                                    appConfig.scanCallback);
                        }
                    });
                    return true;
                }
                break;

            case 1200:
                int storagePermission = ContextCompat.checkSelfPermission(this, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE);
                // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                    // Once storage is granted, the home page load is retried.
                    homePageLoader.retryLoad();
                    return true;
                }
                break;
            /** 授权   获取手机信息 */
            case 1400:
                int phonePermission = ContextCompat.checkSelfPermission(this, Manifest
                        .permission.READ_PHONE_STATE);
                // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                if (phonePermission == PackageManager.PERMISSION_GRANTED) {
                    String js = "javascript:" + appConfig.getPhoneInfoCallback() + "('" + AndroidUtils
                            .getDeviceId(this) + "')";
                    JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), js);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.log("momo", "MainActivity onPause()");

    }

    @Override
    protected void onDestroy() {
        // The hook is told first, before the base class finishes destroying the activity.
        hook.onDestory();
        super.onDestroy();
        if (homePageLoader != null) {
            homePageLoader.release();
        }
        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
        if (navMenuPopup != null) {
            navMenuPopup.dismiss();
            navMenuPopup = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
        }

        // The screenshot observer is unregistered only when startScreenshort is set.
        if (startScreenshort && contentObserver != null) {
            ContentObserverUtils.unregister(getContentResolver(),
                    contentObserver);

            contentObserver = null;
        }
    }

    /**
     * Always loads the first tab's url, whatever the default tab index is.
     */
    private void loadHomePage() {

        homePageLoader.load(appConfig.uiConfig.getTabConfig().getItems().get(0).getUrl());
    }

    /** 暴露接口 */
    public void openLeftMenu() {
        // The call is posted to the drawer's queue, so it can be made from any thread and runs
        // after pending layout. It works even while the drawer is locked closed, since the lock
        // only blocks user gestures.
        if (appConfig.leftMenuEnabled) {
            mDrawerLayout.post(new Runnable() {

                @Override
                public void run() {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }

    }

    /** 暴露接口 */
    public void closeLeftMenu() {
        // The drawers are closed only if the left drawer is open at the moment of the call.
        if (appConfig.leftMenuEnabled) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawers();
                    }
                });
            }
        }
    }

    /**
     * Shows, hides or animates the bottom tab bar. With action "0", the bar collapses only while
     * it has a height. With any other action, gone false shows it at full height at once, and gone
     * true expands it only while it is GONE. With no action, a GONE bar is shown or expanded
     * according to gone, and a visible bar collapses.
     */
    public void controlBottomTabLayout(final boolean gone, final String action, boolean useJs) {

        // Before the first measure, tabHostHeight is 0, so it is set to 58 dp; for example, 116 px
        // at density 2.
        if (tabHostHeight == 0) {// js传值后点击了,还没有display进行初始化也,所以先设置初始默认高度
            tabHostHeight = AndroidUtils.dip2px(this, 58);
        }

        if (touchHide) {
            return;
        }

        if (useJs) {
            jsTabCallGone = gone;
        }
        // Posted so the size checks run on the UI thread after any pending layout.
        tabhostParent.post(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("0")) {
                        if (tabhostParent.getHeight() > 0) {//已经显示
                            PopupAnchorUtils.collapse(tabhostParent,
                                    ((WebFragment) getCurrentFragment()).getRootView(), tabHostHeight);
                        }

                    } else {
                        if (!gone) {
                            tabhostParent.getLayoutParams().height = tabHostHeight;
                            tabhostParent.requestLayout();
                            tabhostParent.setVisibility(View.VISIBLE);
                        } else {
                            if (tabhostParent.getVisibility() == View.GONE) {
                                PopupAnchorUtils.expand(tabhostParent, tabHostHeight);
                            }
                        }
                    }
                } else {

                    if (tabhostParent.getVisibility() == View.GONE) {
                        if (!gone) {
                            tabhostParent.getLayoutParams().height = tabHostHeight;
                            tabhostParent.requestLayout();
                            tabhostParent.setVisibility(View.VISIBLE);
                        } else {
                            PopupAnchorUtils.expand(tabhostParent, tabHostHeight);
                        }
                    } else {
                        PopupAnchorUtils.collapse(tabhostParent, ((WebFragment) getCurrentFragment()).getRootView(),
                                tabHostHeight);
                    }
                }

            }
        });
    }

    /**
     * 管理权限回调
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 请求权限状态
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The hook can consume the result first; otherwise PermissionHandler processes it, then
        // the codes below run their own follow-up. Each code looks only at the first grant result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hook.onActivityResutlForPermission(requestCode, permissions, grantResults)) {
            return;
        }

        new PermissionHandler().handleResult(requestCode, permissions, grantResults,
                this);

        switch (requestCode) {
            case 110:
                // Once the camera is granted, the scanner is opened through a post to the current
                // browser view.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AndroidUtils.isLocalBrowser(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {

                            @Override
                            public void run() {
                                WebUtils.openQRCodeScanner(MainActivity.this,
                                        appConfig.scanCallback);
                            }
                        });
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {
                                WebUtils.openQRCodeScanner(MainActivity.this,
                                        appConfig.scanCallback);
                            }
                        });
                    }

                }

                break;

            case 140: // 返回授权电话
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once phone access is granted, the device id is passed to the configured
                    // phone-info callback through the active browser.
                    final String callback = appConfig.getPhoneInfoCallback();
                    if (AndroidUtils.isLocalBrowser(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                            @Override
                            public void run() {
                                String js = "javascript:" + callback + "('" + AndroidUtils
                                        .getDeviceId(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getLocalBrowser().loadUrl(js);
                            }
                        });
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                            @Override
                            public void run() {

                                String js = "javascript:" + callback + "('" + AndroidUtils
                                        .getDeviceId(MainActivity.this) + "')";
                                ((WebFragment) getCurrentFragment()).getX5Browser().loadUrl(js);
                            }
                        });
                    }
                }
                break;
            case 120: // 返回授权读写
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    homePageLoader.retryLoad();
                }
                break;
            case 131:   //获取地理位置

                // Once location is granted, the browser's chrome client continues its pending
                // geolocation request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AndroidUtils.isLocalBrowser(this)) {
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().getLocalBrowserChromeClient().setGeoPermissionsCallback();
                    } else {
                        ((WebFragment) getCurrentFragment()).getX5Browser().getX5BrowserChromeClient().setGeoPermissionsCallback();
                    }

                }
                break;
        }


    }

    /**
     * The color string goes through Color.parseColor, which throws on a bad value.
     */
    @Override
    public void onSetStateBarColor(String color, String tag) {
        barHeight.setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onHideState(String hide) {
    }

    @Override
    public void onJsTitleName(String title, String color) {
    }

    /**
     * 切换界面丛重新获取
     */
    @Override
    public void onTabChanged(String currentTabTag) {
        // The tag's index is the text after "tab"; for example, "tab2" gives item 2. The fragment
        // is notified with the flag false only when that item has a url.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null &&
                currentFragment instanceof BrowserCallback) {
            String position = currentTabTag.replace("tab", "");
            if (!TextUtils.isEmpty(appConfig.uiConfig.getTabConfig().getItems().get(Integer.parseInt(position)).getUrl())) {
                ((BrowserCallback) currentFragment).onTabReselect(appConfig.uiConfig.getTabConfig().getItems().get(Integer.parseInt(position)), Integer.parseInt(position), false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // An open quit dialog relayouts itself for the new orientation.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.adjustLayout();
        }

        // Landscape goes full screen and gives the spacer one status-bar height. Portrait leaves
        // full screen and, above KitKat, sets two heights; with a 24 px bar that is 24 px in
        // landscape and 48 px in portrait. At KitKat and below, portrait adds one height back only
        // while isBarHeightVisiable is false.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams lp1 = barHeight.getLayoutParams();
                lp1.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(lp1);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isBarHeightVisiable = false;
                ViewGroup.LayoutParams lp1 = barHeight.getLayoutParams();
                lp1.height = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(lp1);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams lp = barHeight.getLayoutParams();
                lp.height = 2 * com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(lp);
            }
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !isBarHeightVisiable) {
                isBarHeightVisiable = true;
                ViewGroup.LayoutParams lp1 = barHeight.getLayoutParams();
                lp1.height = lp1.height + com.flyco.systembar.SystemBarHelper.getStatusBarHeight(this);
                barHeight.setLayoutParams(lp1);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent delivered to this activity is passed to WeiboComponent.
        WeiboComponent.handleWeiboResponse(this, intent);

    }

    @Override
    public void loginError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    private NavMenuPopup navMenuPopup;


    private void startSportStep() {
        SportStepCommponent.getStepInstance().openStep(this);
    }

    /**
     * Handles taps on a tab before the tab widget does, and acts only on ACTION_DOWN. It keeps the
     * index and the LayoutItem it was created with.
     */
    private class TabTouchListener implements View.OnTouchListener {
        private int      tabIndex;
        private LayoutItem tabItem;

        private TabTouchListener(int tabIndex, LayoutItem tabItem) {
            this.tabIndex = tabIndex;
            this.tabItem = tabItem;
        }

        /**
         * Returning false lets the widget switch to the tab: http URLs notify the fragment first,
         * tel, sms and mailto URLs are assigned to window.location, and script text runs and then
         * falls through. All-digit function codes run their action and return true, so the tab
         * does not switch. A non-numeric function does nothing.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (!TextUtils.isEmpty(tabItem.getUrl())) {
                    if (tabItem.getUrl().startsWith("http") || tabItem.getUrl().startsWith("https")) {

                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null &&
                                currentFragment instanceof BrowserCallback) {
                            ((BrowserCallback) currentFragment).onTabReselect(tabItem,
                                        tabIndex, false);
                            return false;

                        }

                    } else if (tabItem.getUrl().startsWith("tel:") || tabItem.getUrl().startsWith("sms") || tabItem.getUrl().regionMatches(true, 0, "mailto:", 0, 7)) { //如果点击的是 点击网页拨打电话，就直接拨出电话吧
                        ((WebFragment) getCurrentFragment()).postJS("window.location.href = '" + tabItem.getUrl() + "'");
                        return false;
                    } else if (tabItem.getUrl().startsWith("BSL.")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + tabItem.getUrl() + "}())");
                    } else if (tabItem.getUrl().startsWith("javascript:")) {
                        ((WebFragment) getCurrentFragment()).postJS("javascript:(!function(){" + tabItem.getUrl() + "}())");
                    }

                } else if (!TextUtils.isEmpty(tabItem.getFunction()) && Pattern.matches("\\d+",
                        tabItem.getFunction())) {
                    switch (tabItem.getFunction()) {
                        case "0":  //分享
                            EventBus.getDefault().post("share");
                            return true;
                        case "1":
                            EventBus.getDefault().post("qrzxing");
                            return true;
                        case "2":
                            Intent intent = new Intent(MainActivity.this,
                                    AboutActivity.class);
                            startActivity(intent);
                            return true;
                        case "3":
                            EventBus.getDefault().post("clearCache");
                            return true;
                        case "4":
                            openBrowser();     //唤起其他浏览器
                            return true;
                        case "5":
                            EventBus.getDefault().post("goForward");
                            return true;
                        case "6":
                            EventBus.getDefault().post("goBack");
                            return true;
                        case "7":
                            EventBus.getDefault().post("reload");
                            return true;
                        case "8":
                            quit();
                            return true;
                        case "9":
                            openLeftMenu();
                            return true;
                        case "10":
                            if (tabItem.getSubItems() != null && tabItem.getSubItems().size() > 0) {
                                showTabMenu(v, tabItem);
                            }
                            return true;
                    }
                }
            }
            return false;
        }
    }


    /**
     * 支付结果处理
     */
    class PayResultReceiver extends BroadcastReceiver {
        /**
         * The "code" extra is prefixed with an empty string, so a missing code is passed to the
         * page as the text "null".
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PAY_ACTION.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (AndroidUtils.isLocalBrowser(context)) {
                    returnJsCallback("" + code);
                } else {
                    returnJsCallback("" + code);
                }
            }
        }
    }


    /**
     * 用来处理home 键和task 键的方法
     *
     */
    class SystemDialogReceiver extends BroadcastReceiver {

        /**
         * Values of the reason extra: "homekey" calls onHome() in the page and "recentapps" calls
         * onTask(); other reasons are ignored.
         */
        final String  reasonExtra    = "reason";
        final String  recentAppsReason   = "recentapps";
        final String  homeKeyReason ="homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
                String reason = intent.getStringExtra(reasonExtra);
                //原生返回home键
                if ( reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        getWebFragment().postJS("javascript:onHome();");
                    } else if (reason.equals(recentAppsReason)) {
                        getWebFragment().postJS("javascript:onTask();");
                    }
                }

            }
        }
    }

    /**
     * jsCallbackMethod is read inside the posted runnable, so the value at run time is used. It is
     * then set to null, so one payment result answers one request. An empty name sends nothing.
     */
    private void returnJsCallback(final String result) {
        if (!TextUtils.isEmpty(jsCallbackMethod)) {
            if (AndroidUtils.isLocalBrowser(this)) {
                ((WebFragment) getCurrentFragment()).getLocalBrowser().post(new Runnable() {
                    @Override
                    public void run() {
                        String js = "javascript:" + jsCallbackMethod + "('" + result + "')";
                        ((WebFragment) getCurrentFragment()).getLocalBrowser().postJs(js);
                        jsCallbackMethod = null;
                    }
                });
            } else {
                ((WebFragment) getCurrentFragment()).getX5Browser().post(new Runnable() {
                    @Override
                    public void run() {
                        String js = "javascript:" + jsCallbackMethod + "('" + result + "')";
                        ((WebFragment) getCurrentFragment()).getX5Browser().postJs(js);
                        jsCallbackMethod = null;
                    }
                });
            }
        }
    }

    /**
     * With a redirect URL, the login data is added as query parameters and the URL is loaded.
     * Otherwise platform and openid are put into the info map, and the whole map is sent as JSON
     * to callback.
     */
    @Override
    public void loginSuccess(int type, String redirectUrl, String callback, SHARE_MEDIA
            platform,
                             String uid, Map<String, Object> info) {
        try {
            if (!TextUtils.isEmpty(redirectUrl)) {
                // "?" is added when there is no query, and "&" when the URL does not already end
                // with one. Values from info are URL-encoded and keys are not, and every pair ends
                // with "&". For example, "/cb" becomes "/cb?platform=P&openid=U&nick=a+b&".
                StringBuilder url = new StringBuilder(redirectUrl);
                if (!redirectUrl.contains("?")) {
                    url.append("?");
                } else if (!redirectUrl.trim().endsWith("&")) {
                    url.append("&");
                }
                url.append("platform").append("=").append(platform.toString())
                        .append("&");
                url.append("openid").append("=").append(uid)
                        .append("&");
                for (Map.Entry<String, Object> entry : info.entrySet()) {
                    url.append(entry.getKey()).append("=");
                    url.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"))
                            .append("&");
                }

                if (AndroidUtils.isLocalBrowser(this)) {
                    getWebFragment().getLocalBrowser().loadUrl(url.toString());
                } else {
                    getWebFragment().getX5Browser().loadUrl(url.toString());
                }
            } else if (!TextUtils.isEmpty(callback)) {
                info.put("platform", platform.toString());
                info.put("openid", uid.toString());
                String js = JavaScriptUtils.geneciCallbackFunction(callback, new Gson().toJson(info));
                JavaScriptUtils.postJsInWebView(this, getWebFragment().getBrowser(), js);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
