/*
 * Holds the app's settings as one object whose fields XStream fills by the aliases below, plus
 * runtime state that other code stores on it later. A single shared instance is made by
 * getInstance or installed with setInstance. load must then be called to filter the tab bar and
 * left menu items of the parsed LayoutConfig and to fill the derived fields: parsed colours, alpha
 * text, the icon map and the cache time. When readResource is set, load can also replace
 * AppPaths.replaceRules from an asset. Fields marked XStreamOmitField are never read by XStream;
 * they are either derived in load or set later through the accessors.
 */
package com.telvolio.webapp.config;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.common.AppPaths;
import com.telvolio.webapp.db.model.IpRecord;
import com.telvolio.webapp.modes.GuideImages;
import com.telvolio.webapp.uiconfig.AdConfig;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutConfigParser;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartConfigParser;
import com.telvolio.webapp.utils.AndroidUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public fields are written directly by XStream and read directly by callers; only a few have
 * accessors.
 */
@SuppressWarnings("unused")
@XStreamAlias("config")
public class AppConfig {
    // region [共用参数]
    // 单实例

    public static void setInstance(AppConfig sInstance) {
        // Replaces the shared instance without calling load, so any object set here still needs
        // load before its derived fields are filled. Passing null makes the next getInstance build
        // a fresh one.
        AppConfig.instance = sInstance;
    }

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    @XStreamOmitField
    private static volatile AppConfig instance;
    /**
     * Set by the constructor and overwritten by each load; loadReplaceRules reads its asset
     * through it.
     */
    @XStreamOmitField
    private Context context;
    @XStreamAlias("is_guid_images")
    public boolean guideImagesEnabled;
    @XStreamAlias("guide_images")
    public GuideImages guideImages;
    // 状态栏色值
    @XStreamAlias("StatusBarColor")
    public String statusBarColor;
    /**
     * Filled by parseColors from statusBarColor on every load; it stays zero until then.
     */
    @XStreamOmitField
    public int statusBarColorValue;
    // 状态栏文字颜色
    @XStreamAlias("stateBarTextColor")
    public int stateBarTextColor;
    //是否启用下拉刷新
    @XStreamAlias("is_Refresh")
    public boolean refreshEnabled;
    // 左上方背景图
    @XStreamAlias("LeftBGImage")
    public String leftBgImage;
    /**
     * Drawable id looked up by name from leftBgImage in parseColors.
     */
    @XStreamOmitField
    public int leftBgImageId;
    // 导航栏左侧按钮
    @XStreamAlias("LeftBtn")
    public String leftBtn;
    // 导航栏右侧按钮
    @XStreamAlias("RightBtn")
    public String rightBtn;
    // 导航栏 左侧按钮 功能
    @XStreamAlias("NavBarLeftBtnFunction")
    public String navBarLeftBtnFunction;
    @XStreamAlias("controlHidenNavBar")
    public String navBarAlphaValue;
    // 是否分享按钮
    @XStreamAlias("is_share")
    public boolean shareEnabled;
    @XStreamAlias("isShareByPlatform")
    public boolean sharePlatformEnabled;
    // 是否显示二维码
    @XStreamAlias("is_qrcode")
    public boolean qrcodeEnabled;
    // 当前页面URL
    @XStreamOmitField
    public String currentUrl;
    // 是否启用软件加载动画
    @XStreamAlias("is_loading")
    public boolean loadingEnabled;
    // 启动动画参数
    @XStreamAlias("load_animation")
    public String loadAnimation;
    // 加载方式
    @XStreamAlias("loadType")
    public String loadType;
    // 网页渲染模式
    @XStreamAlias("webType")
    public String webType;
    // 二次确认退出
    @XStreamAlias("exit_type")
    public String exitType;
    /**
     * Runtime state set through setPageTitle, not read from the config.
     */
    @XStreamOmitField
    public String pageTitle;
    @XStreamOmitField
    public ArrayList<String> blockedUrls;
    // endregion [共用参数]
    // region [响应JS开关]
    // 自定义主页
    @XStreamAlias("mainUrl")
    public String mainUrl;
    // js_navigator
    @XStreamAlias("is_js_navigator")
    public boolean jsNavigatorEnabled;
    // js_tabbar
    @XStreamAlias("is_js_BottomTab")
    public boolean jsBottomTabEnabled;
    // js_LeftMenu
    @XStreamAlias("is_js_LeftMenu")
    public boolean jsLeftMenuEnabled;
    // js_screen
    @XStreamAlias("is_js_screen")
    public boolean jsScreenEnabled;
    // js_location
    @XStreamAlias("is_location")
    public boolean locationEnabled;
    // js copyright
    @XStreamAlias("is_copyrightBtn")
    public boolean copyrightBtnEnabled;
    // 版权声明title
    @XStreamAlias("copyrightTitle")
    public String copyrightLabel;
    // 版权声明link
    @XStreamAlias("copyrightUrl")
    public String copyrightUrl;
    // region [启动页面配置]
    // 启动页面等待时间
    @XStreamAlias("start_page_time")
    public String startPageTime;
    // endregion [启动页面配置]
    // region [进度回调方法]
    // 是否开启超时
    @XStreamAlias("is_timeout")
    public boolean timeoutEnabled;
    @XStreamAlias("loadingTime_70")
    public String loadingTime70;
    @XStreamAlias("loadingTime_100")
    public String loadingTime100;
    // endregion [进度回调方法]
    // 再次加载动画
    @XStreamAlias("clear_load_animation")
    public String clearLoadAnimation;
    @XStreamAlias("isIntentExternal")
    public boolean intentExternal;
    // 指定浏览器打开
    @XStreamAlias("appoint_browser")
    public String appointBrowser;
    // endregion [响应JS开关]

    //是否启用修改UA
    @XStreamAlias("userAgentType")
    public String userAgentType;
    @XStreamAlias("CustomUA")
    public String customUa;
    // 是否启用左右滑动手势
    @XStreamAlias("is_swipe")
    public String swipe;
    // 是否提交设备ID
    @XStreamAlias("inid")
    public String inId;
    // 是否启用指纹
    @XStreamAlias("isFinger")
    public boolean fingerEnabled;
    // js_ssid
    @XStreamAlias("is_ssid")
    public boolean ssidEnabled;
    @XStreamAlias("jsCallNativeNav")
    public boolean jsCallNativeNav;
    // 拦截视频
    @XStreamAlias("interceptVideo")
    public boolean interceptVideo;
    // 读取本体资源
    @XStreamAlias("isReadResource")
    public boolean readResource;
    @XStreamAlias("isReadContacts")
    public boolean readContacts;
    @XStreamAlias("isReadPhone")
    public boolean readPhone;
    /**
     * Filled lazily by getIpRecords from the database and kept for later calls.
     */
    @XStreamOmitField
    public List<IpRecord> ipRecords;
    /**
     * Rebuilt by initIconMap on each load; the keys are the strings "0" to "9", each mapped to one
     * drawable resource id.
     */
    @XStreamOmitField
    public Map<String, Integer> iconMap;
    // 是否清除缓存
    @XStreamAlias("is_clear_cache")
    public boolean clearCacheEnabled;
    //设置缓存时间
    @XStreamAlias("CacheTime")
    public String cacheTime;
    /**
     * Derived by computeCacheTime: the positive number parsed from cacheTime when
     * clearCacheEnabled is set, otherwise -1.
     */
    @XStreamOmitField
    public long cacheTimeMillis;
    // 是否自动清除缓存
    @XStreamAlias("IsAutoClearCache")
    public boolean autoClearCache;
    // 缓存大小限制
    @XStreamAlias("CacheLimitSize")
    public int cacheLimitSize = 100;
    @XStreamAlias("SlideHideNavWithTabLayout")
    public boolean slideHideNavWithTabLayout;
    @XStreamAlias("slideHideNavWithTabBar")
    public boolean slideHideNavWithTabBar;
    // 屏幕亮度控制
    @XStreamAlias("IsBrightness")
    public boolean brightnessEnabled;
    // 启用推送
    @XStreamAlias("is_push_message")
    public boolean pushMessageEnabled;
    @XStreamAlias("is_tag_push")
    public boolean tagPushEnabled;
    @XStreamOmitField
    public String pushTag;
    // 是否启用长按
    @XStreamAlias("isLongClick")
    public boolean longClickEnabled;
    // 显示保存按钮
    @XStreamAlias("longClickSaveImage")
    public boolean longClickSaveImage;
    // 显示复制图片URL
    @XStreamAlias("longClickCopyImageUrl")
    public boolean longClickCopyImageUrl;
    // 显示复制页面链接
    @XStreamAlias("longClickCopyUrl")
    public boolean longClickCopyUrl;
    // 支付组件
    @XStreamAlias("is_pay")
    public boolean payEnabled;
    // 登录组件
    @XStreamAlias("is_login")
    public boolean loginEnabled;
    // 屏幕竖屏
    @XStreamAlias("is_portrait")
    public boolean portraitEnabled;
    // 调用第三方浏览器打开
    @XStreamAlias("is_browser")
    public boolean browserEnabled;
    // 是否采集IMEI串号
    @XStreamAlias("is_imei")
    public boolean imeiEnabled;
    // 是否提示退出软件
    @XStreamAlias("is_exit_dialog")
    public boolean exitDialogEnabled;
    // 自定义退出弹窗提示Mode
    @XStreamAlias("exit_mode")
    public String exitMode;
    // 是否启动广告
    @XStreamAlias("is_adve")
    public boolean adveEnabled;
    //引导页是否每次显示
    @XStreamAlias("isGuideEvery")
    public boolean guideEvery;
    //连接方法
    @XStreamAlias("isNetMethod")
    public boolean netMethodEnabled;
    //是否检查APP安装
    @XStreamAlias("isCheckAppInstall")
    public boolean checkAppInstall;
    //JS下载文件
    @XStreamAlias("jsDownloadFile")
    public boolean jsDownloadFile;
    //启动动画
    @XStreamAlias("splashAnimator")
    public int splashAnimator;
    //js_audioSwitch
    @XStreamAlias("jsAudioSwitch")
    public boolean jsAudioSwitch;
    //js_controlRefresh
    @XStreamAlias("jsControlRefresh")
    public boolean jsControlRefresh;
    //按键监听
    @XStreamAlias("keyListen")
    public boolean keyListen;
    //是否推送声音
    @XStreamAlias("isPushSound")
    public boolean pushSound;
    //是否启用截屏JS
    @XStreamAlias("isJsScreenshot")
    public boolean jsScreenshot;
    //设置导航栏按钮代码
    @XStreamAlias("jsButtonMethod")
    public String jsButtonMethod;
    //是否启用出现红包雨
    @XStreamAlias("isRedPack")
    public boolean redPackEnabled;
    //是否启用跳转微信步数
    @XStreamAlias("isOpenStep")
    public boolean openStepEnabled;
    //是否JS调用启用微信小程序
    @XStreamAlias("jsOpenXCX")
    public boolean jsOpenXcx;
    //广告配置参数
    @XStreamOmitField
    public AdConfig adConfig;
    //是否使用X5自带视频播放全屏
    @XStreamAlias("x5_video_full")
    public boolean x5VideoFull;

    @XStreamAlias("adveType")
    public String adveType;
    //广告API_URL
    @XStreamAlias("api_adve")
    public String apiAdve;
    //版本更新地址
    @XStreamAlias("api_updata2")
    public String apiUpdata2;
    //更新API_URL
    @XStreamAlias("api_updata")
    public String apiUpdata;

    // region [UI界面设置]
    //title_text_size
    @XStreamAlias("title_text_size")   //字体大小
    public String titleTextSize;

    // 是否启用侧边栏
    @XStreamAlias("is_left_menu")
    public boolean leftMenuEnabled = false;
    @XStreamAlias("is_left_menu_top_image")
    public boolean leftMenuTopImage = false;
    @XStreamAlias("is_left_menu_top_image_circle")
    public boolean leftMenuTopImageCircle = false;
    // 侧边栏模式
    @XStreamAlias("left_menu_type")
    public String leftMenuType;
    @XStreamAlias("enterType")
    public String enterType;
    // 启用底部菜单栏
    @XStreamAlias("is_bottom_menu")
    public boolean bottomMenuEnabled = false;
    // 控制隐藏TabBar
    @XStreamAlias("controlHidenTabBar")
    public String controlHiddenTabBar;
    // 导航和底部栏设置

    // 导航栏透明度
    @XStreamAlias("NavBarAlpha")
    public String navBarAlpha;
    /**
     * Result of AndroidUtils.toAlphaValue on navBarAlpha, recomputed on each load.
     */
    @XStreamOmitField
    public String navBarAlphaText;
    // TabBar背景透明度
    @XStreamAlias("TabbarAlpha")
    public String tabBarAlpha;
    /**
     * Result of AndroidUtils.toAlphaValue on tabBarAlpha, recomputed on each load.
     */
    @XStreamOmitField
    public String tabBarAlphaText;
    // 是否开启导航
    @XStreamAlias("is_nav")
    public boolean navEnabled;
    // 开启导航颜色 Hex
    @XStreamAlias("nav_color")
    public String navColor;
    /**
     * Parsed from navColor only when navEnabled is set; otherwise it keeps its earlier value.
     */
    @XStreamOmitField
    public int navColorValue;
    // 开启导航文字颜色
    @XStreamAlias("nav_text_color")
    public String navTextColor;
    /**
     * Parsed from navTextColor under the same navEnabled condition as navColorValue.
     */
    @XStreamOmitField
    public int navTextColorValue;
    // navBarLineColor
    @XStreamAlias("NavBarLineColor")
    public String navBarLineColor;
    // 导航栏 右侧按钮 功能
    @XStreamAlias("NavBarRightBtnFunction")
    public String navBarRightBtnFunction;
    // tabBarLineColor
    @XStreamAlias("TabBarLineColor")
    public String tabBarLineColor;

    // 导航返回图标
    @XStreamAlias("nav_back_icon")
    public String navBackIcon;
    // nav标题
    @XStreamAlias("isNavTitle")
    public boolean navTitleEnabled = true;
    /**
     * Reached only through getInstance. The layout, with its tab bar and left menu items, is
     * parsed here once, so uiConfig is set for instances built this way. The context kept is the
     * one from the first getInstance caller.
     */
    private AppConfig(Context context) {
        this.context = context;
        uiConfig = LayoutConfigParser.parse(context);
    }

    /**
     * Finishes setup after the fields are filled and returns this for chaining. It throws
     * IllegalStateException while no shared instance exists, even though the work is done on this
     * object and not on the shared one.
     */
    public AppConfig load(Context context) {
        this.context = context;
        if (instance == null) {
            throw new IllegalStateException("\u5148\u8c03\u7528getInstance()\u65b9\u6cd5");
        }

        // Parsed only when absent, so a second load keeps the earlier AdConfig.
        if (adConfig == null) {
            adConfig = PartConfigParser.parse(context);
        }

        // The tab bar and left menu are handled first; both edit uiConfig in place and may turn
        // bottomMenuEnabled or leftMenuEnabled off.
        processTabBar(context);
        processLeftMenu(context);

        // XStream builds the config without running the field initializers.
        if (navBarMode == null) navBarMode = "";
        if (tabBarMode == null) tabBarMode = "";
        // Both alpha strings are converted on every call, so a changed navBarAlpha or tabBarAlpha
        // takes effect on the next load.
        navBarAlphaText = AndroidUtils.toAlphaValue(navBarAlpha);
        tabBarAlphaText = AndroidUtils.toAlphaValue(tabBarAlpha);

        // Colour parsing can throw, which stops load before the icon map, the cache time and the
        // replace rules are set.
        parseColors(context);
        initIconMap();
        computeCacheTime();
        loadReplaceRules();
        return this;
    }
    /**
     * Set only by the constructor, never by XStream; processTabBar and processLeftMenu edit its
     * item lists in place.
     */
    @XStreamOmitField
    public LayoutConfig uiConfig;

    /**
     * Parses the JSON asset config/replace into a map and, when the result is non-null, installs
     * it as the global AppPaths.replaceRules.
     */
    private void loadReplaceRules() {
        if (readResource) {
            Gson gson = new Gson();
            String json = AndroidUtils.readAssetText(context, "config/replace");
            try {
                // The runtime class of the current AppPaths.replaceRules picks the type Gson
                // parses into, so that field must already be non-null. On a JSON syntax error, or
                // when the file is missing or empty, the previous rules stay in place.
                HashMap rules = gson.fromJson(json, AppPaths.replaceRules.getClass());
                if (rules != null) {
                    AppPaths.replaceRules = rules;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the number from cacheTime as given, with no unit conversion. Examples: with
     * clearCacheEnabled set, "30" gives 30, while "0", "-5", "abc" or null give -1, because
     * Long.parseLong throws NumberFormatException for null and for non-numbers. With
     * clearCacheEnabled off, the result is -1 whatever cacheTime holds.
     */
    private void computeCacheTime() {
        long cacheTimeMillis;
        if (clearCacheEnabled) {
            long time;
            try {
                time = Long.parseLong(cacheTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                time = -1L;
            }

            if (time > 0L) {
                cacheTimeMillis = time;
            } else {
                cacheTimeMillis = -1L;
            }
        } else {
            cacheTimeMillis = -1L;
        }

        this.cacheTimeMillis = cacheTimeMillis;
    }

    /**
     * Makes sure the tab bar has at least one item and that the selected item opens mainUrl. After
     * filtering there are three cases. With the bottom menu on and items left, the selected item's
     * URL becomes mainUrl. With the bottom menu off or no items left, the list becomes one
     * untitled selected item for mainUrl and the bottom menu is turned off. With the bottom menu
     * on but no uiConfig, nothing changes.
     */
    private void processTabBar(Context context) {
        filterTabBarItems();
        // Reduces to bottomMenuEnabled && (uiConfig == null || items not empty); every other case
        // goes to the else branch.
        if (bottomMenuEnabled && (!bottomMenuEnabled || uiConfig == null || !uiConfig.getTabBar().getItems().isEmpty())) {
            if (bottomMenuEnabled && uiConfig != null && !uiConfig.getTabBar().getItems().isEmpty()) {
                int currentIndex = uiConfig.getTabBar().getSelectedIndex();
                LayoutItem item;
                // An index past the end falls back to the first item; for example, selectedIndex 3
                // with two items sets mainUrl on item 0.
                if (currentIndex <= uiConfig.getTabBar().getItems().size() - 1) {
                    item = uiConfig.getTabBar().getItems().get(currentIndex);
                } else {
                    item = uiConfig.getTabBar().getItems().get(0);
                }

                // mainUrl replaces whatever URL the layout gave this item.
                item.setUrl(mainUrl);
            }
        } else {
            // No usable items: fall back to a single item opening the main URL
            List<LayoutItem> list = new ArrayList<>();
            LayoutItem item = new LayoutItem();
            item.setUrl(mainUrl);
            item.setTitle("");
            list.add(item);
            item.setSelected(true);
            uiConfig.getTabBar().setItems(list);
            bottomMenuEnabled = false;
        }

    }

    /**
     * Filters the left menu items, then turns leftMenuEnabled off when none are left, whether or
     * not filtering ran.
     */
    private void processLeftMenu(Context context){
        filterLeftMenuItems();
        if(uiConfig.getLeftMenu().getItems().isEmpty()) {
            leftMenuEnabled = false;
        }

    }

    /**
     * Drops tab bar items that cannot be drawn: those with neither a title nor an icon font, and
     * those missing either the normal or the selected icon. It runs only when the bottom menu is
     * on and items exist.
     */
    private void filterTabBarItems() {
        if (bottomMenuEnabled && uiConfig != null && !uiConfig.getTabBar().getItems().isEmpty()) {
            List<LayoutItem> list = uiConfig.getTabBar().getItems();
            List<Integer> removed = new ArrayList<>();

            // Walks from the end so that removing index i does not shift the items still to be
            // checked; a forward loop would skip the item after each removal.
            for(int i = list.size() - 1; i >= 0; --i) {
                LayoutItem item = list.get(i);
                // Example: an item with an icon font but no title is kept only if it also has both
                // normalIcon and selectedIcon.
                if ((TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getIconFont())) || TextUtils.isEmpty(item.getNormalIcon()) || TextUtils.isEmpty(item.getSelectedIcon())) {
                    removed.add(i);
                    uiConfig.getTabBar().getItems().remove(i);
                }
            }
        }

    }

    /**
     * Drops left menu items that have neither a title nor a menu icon, and items that have no
     * action. It runs only when the left menu is on and has items.
     */
    private void filterLeftMenuItems() {
        if (leftMenuEnabled && uiConfig != null && !uiConfig.getLeftMenu().getItems().isEmpty()) {
            List<LayoutItem> list = uiConfig.getLeftMenu().getItems();
            List<Integer> removed = new ArrayList<>();

            // Same backward walk as in filterTabBarItems, for the same reason.
            for(int i = list.size() - 1; i >= 0; --i) {
                LayoutItem item = list.get(i);
                if (TextUtils.isEmpty(item.getTitle()) && TextUtils.isEmpty(item.getMenuIcon())) {
                    removed.add(i);
                    uiConfig.getLeftMenu().getItems().remove(i);
                } else if (TextUtils.isEmpty(item.getAction())) {
                    removed.add(i);
                    uiConfig.getLeftMenu().getItems().remove(i);
                }
            }
        }

    }

    /**
     * Turns the colour strings into ints with Color.parseColor, which throws
     * IllegalArgumentException for text it cannot parse, and resolves the left background image
     * name to a drawable id.
     */
    private void parseColors(Context context){
        if (navEnabled) {
            // Navigation colours are parsed only when navigation is on, so bad nav colour strings
            // do not stop load while it is off.
            navColorValue = Color.parseColor(navColor);
            navTextColorValue = Color.parseColor(navTextColor);
        }
        // Parsed on every load, so statusBarColor must hold a colour Color.parseColor accepts,
        // such as "#RRGGBB" or "#AARRGGBB".
        statusBarColorValue = Color.parseColor(statusBarColor);
        leftBgImageId = ResourceUtils.getDrawableId(context, leftBgImage);
    }

    // endregion [UI界面设置]
    static public AppConfig getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each building an instance. Calls
        // after the first ignore their context argument.
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context);
                }
            }
        }

        return instance;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }
    /**
     * The initial values of extraParam and encoding hold only when the object is built by the
     * constructor.
     */
    @XStreamOmitField
    public String extraParam = "";

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    @XStreamOmitField
    public String encoding = "utf-8";

    /**
     * Returns the stored list itself, so changes made by the caller change the config; it is null
     * until something assigns it.
     */
    public ArrayList<String> getBlockedUrls() {
        return this.blockedUrls;
    }
    /**
     * Non-null from the start only for instances built by getInstance.
     */
    @XStreamOmitField
    public ArrayList<String> cachedList = new ArrayList();



    /**
     * Reads all records from MainApplication.ipDao once and caches them. On an exception it
     * returns null and leaves the cache empty, so the next call queries again. A null result from
     * the query is likewise retried on the next call.
     */
    public List<IpRecord> getIpRecords() {
        if (this.ipRecords != null) {
            return this.ipRecords;
        } else {
            try {
                this.ipRecords = MainApplication.ipDao.queryAll();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return this.ipRecords;
        }
    }

    /**
     * A new map replaces the old one on each load, so entries added to the map elsewhere are
     * dropped.
     */
    private void initIconMap() {
        this.iconMap = new HashMap();
        this.iconMap.put("0", R.drawable.js_share);
        this.iconMap.put("1", R.drawable.js_qr);
        this.iconMap.put("2", R.drawable.js_about);
        this.iconMap.put("3", R.drawable.js_clear);
        this.iconMap.put("4", R.drawable.js_link);
        this.iconMap.put("5", R.drawable.js_go);
        this.iconMap.put("6", R.drawable.js_back);
        this.iconMap.put("7", R.drawable.js_refresh);
        this.iconMap.put("8", R.drawable.js_close);
        this.iconMap.put("9", R.drawable.js_slide);
    }

    // 自定义页面（导航功能 12）
    @XStreamAlias("is_custom_page")
    public boolean customPageEnabled;
    // 沉浸式状态栏
    @XStreamAlias("immersiveStatusBar")
    public String immersiveStatusBar = "";
    // 二维码支付
    @XStreamAlias("is_qr_payment")
    public boolean qrPayment;
    // 扫码结果的 JS 回调
    @XStreamOmitField
    public String scanCallback;
    // 设备信息 (140/1400) 的 JS 回调
    @XStreamOmitField
    public String phoneInfoCallback;
    // "1" 拒绝 JS 设置导航栏 / 底部栏透明度
    @XStreamOmitField
    public String navBarMode = "";
    /**
     * Set back to "" in load when null, like navBarMode, so readers can compare it without a null
     * check.
     */
    @XStreamOmitField
    public String tabBarMode = "";
    // 页面描述 (JS getDescription)
    @XStreamOmitField
    public String description;
    // 当前页面的图片地址
    @XStreamOmitField
    public ArrayList<String> imageUrls;
    // 文件选择器已选图片
    @XStreamOmitField
    public ArrayList<String> selectedPhotos;

    public String getPhoneInfoCallback() {
        return phoneInfoCallback;
    }

    public void setPhoneInfoCallback(String phoneInfoCallback) {
        this.phoneInfoCallback = phoneInfoCallback;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Created on first use, because XStream skips field initialisers.
     */
    public ArrayList<String> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        return imageUrls;
    }

    /**
     * Same lazy creation as getImageUrls; callers get the live list and may add to it.
     */
    public ArrayList<String> getSelectedPhotos() {
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
        return selectedPhotos;
    }
}
