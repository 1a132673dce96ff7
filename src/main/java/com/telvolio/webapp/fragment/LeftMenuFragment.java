/*
 * Builds the side menu hosted by MainActivity from the app configuration: a header whose top
 * margin clears the status bar, an optional background image, and a list of menu items read from
 * the navigation config. Android calls onAttach first, which keeps the host as MainActivity. It
 * then calls onCreateView, which inflates rootView, and then onActivityCreated, which runs
 * initView to fill the header and the list. Each list row is drawn from one LayoutItem. A tap
 * turns the item's numeric action type into either a string event posted on the default EventBus
 * or a direct call on the host activity; the remaining overrides are empty.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kmilggf.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.adapter.CommonViewHolder;
import com.telvolio.webapp.adapter.MenuAdapter;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.NavConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.CircleImageView;
import org.greenrobot.eventbus.EventBus;

public class LeftMenuFragment extends BaseFragment {

    private View rootView;
    /**
     * Set in onAttach. The row adapter uses it as the context for icon lookups, and click handling
     * calls openBrowser, closeLeftMenu and quit on it.
     */
    private MainActivity mainActivity;
    private ListView menuList;
    /**
     * Created once and kept across view recreation; initMenuList only reloads its data and
     * attaches it again.
     */
    protected MenuAdapter<LayoutItem> menuAdapter;
    private TextView appNameView;

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Both helpers look up views in the inflated layout, so initView must run after
        // onCreateView has set rootView.
        initIconLayout();
        initMenuList();
    }

    private void initIconLayout() {
        boolean showTopImage = mAppConfig.leftMenuTopImage;
        LinearLayout topLayout = rootView.findViewById(R.id.layout_icon);
        // The header is pushed down by exactly the status bar height, so with a 24 px status bar
        // topMargin becomes 24 and the icon sits just below the bar.
        int topH = com.flyco.systembar.SystemBarHelper.getStatusBarHeight(getContext());
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        lp.topMargin = topH;
        // Editing the existing LayoutParams in place does not start a new layout pass by itself;
        // requestLayout applies the new margin.
        topLayout.requestLayout();
        CircleImageView iconView = rootView.findViewById(R.id.imageView2);
        // When the config turns the top image off, the whole header is hidden; otherwise only the
        // circle-style flag from the config is applied to the icon.
        if (!showTopImage) {
            topLayout.setVisibility(View.GONE);
        } else {
            iconView.setCircleImageView(mAppConfig.leftMenuTopImageCircle);
        }
    }

    @Override
    protected void initView(View view) {
    }

    private void initMenuList() {
        final NavConfig navCfg = mAppConfig.uiConfig.getNavConfig();
        // White is the fallback when the navigation config gives no text color; the same value
        // colors the app name and the text of every row.
        String color = "#ffffff";
        if (!TextUtils.isEmpty(navCfg.getTextColor())) {
            color = navCfg.getTextColor();
        }

        getResources().getDrawable(R.mipmap.right_indicator).mutate();

        menuList = getView().findViewById(R.id.listView);
        appNameView = getView().findViewById(R.id.leftAppName);
        appNameView.setTextColor(Color.parseColor(color));
        if (menuAdapter == null) {
            // The anonymous adapter can only capture an effectively final variable, and color is
            // reassigned above.
            final String finalColor = color;
            menuAdapter = new MenuAdapter<LayoutItem>(getActivity(), R.layout.left_item) {
                @Override
                protected void convert(CommonViewHolder holder, LayoutItem item) {
                    holder.setText(R.id.text, item.getTitle());

                    TextView textView = (TextView) holder.getView(R.id.text);
                    View divider = holder.getView(R.id.ivDivider);

                    ImageView moreIcon = (ImageView) holder.getView(R.id.ivMoreIndicator);

                    String moreIconStr = item.getMoreIconName();
                    // An empty icon name hides the indicator but keeps its space (INVISIBLE). A
                    // name whose id is not above -1 leaves the view visible with whatever image it
                    // already had.
                    if (TextUtils.isEmpty(moreIconStr)) {
                        moreIcon.setVisibility(View.INVISIBLE);
                    } else {
                        moreIcon.setVisibility(View.VISIBLE);
                        if (ResourceUtils.getDrawableId(LeftMenuFragment.this.getContext(), moreIconStr) > -1) {
                            moreIcon.setImageResource(ResourceUtils.getDrawableId(LeftMenuFragment.this.getContext(), moreIconStr));
                        }
                    }
                    String dividerColor = item.getDividerColor();
                    // A divider color is optional, and a missing one removes the divider (GONE).
                    // If parsing fails, colorInt stays 0, which as an ARGB value is fully
                    // transparent, so the divider keeps its space but shows nothing.
                    if (TextUtils.isEmpty(dividerColor)) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        int colorInt = 0;
                        try {
                            colorInt = Color.parseColor(dividerColor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        divider.setBackgroundColor(colorInt);
                    }
                    String textSize = item.getTextSize();
                    if (!TextUtils.isEmpty(textSize)) {
                        // The string is parsed as a float and passed to setTextSize, which reads
                        // it as scaled pixels, so "16" gives 16sp.
                        textView.setTextSize(Float.parseFloat(textSize));
                    }
                    String gravity = item.getGravity();
                    // Only "center" and "right" are matched. An empty gravity sets LEFT, and any
                    // other non-empty value leaves the gravity as it was.
                    if (!TextUtils.isEmpty(gravity)) {
                        switch (gravity) {
                            case "center":
                                textView.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                textView.setGravity(Gravity.RIGHT);
                                break;
                        }
                    } else {
                        textView.setGravity(Gravity.LEFT);
                    }
                    if (TextUtils.isEmpty(finalColor)) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        textView.setTextColor(Color.parseColor(finalColor));
                    }

                    // Type 1 rows show the named drawable if it resolves. Type 3 rows hide the
                    // icon view, and other types leave it as laid out, empty and visible.
                    ((ImageView) holder.getView(R.id.ivLeftMenuIcon)).setImageDrawable(null);
                    // Clearing the drawable and restoring visibility before the type checks keeps
                    // an icon or a GONE state from an earlier item from carrying over when a row
                    // view is reused.
                    holder.getView(R.id.ivLeftMenuIcon).setVisibility(View.VISIBLE);
                    if (item.getType() == 1 && ResourceUtils.getDrawableId(mainActivity, item.getIconName()) > -1) {
                        Drawable icon = ContextCompat.getDrawable(mainActivity, ResourceUtils.getDrawableId(mainActivity, item.getIconName()));
                        ImageView imageView = (ImageView) holder.getView(R.id.ivLeftMenuIcon);
                        imageView.setImageDrawable(icon);
                    }
                    if (item.getType() == 3) {
                        holder.getView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);
                    }
                }
            };
        }
        // The data is reloaded from the config on every call, so the list shows the current menu
        // items even when the adapter was kept from an earlier view.
        menuAdapter.setData(navCfg.getMenuItems());
        menuList.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LayoutItem item = menuAdapter.getItem(position);
                // 10 lies outside the handled cases 0 to 8. A null or non-numeric action type
                // makes parseInt throw NumberFormatException and lands in default, as does any
                // number outside 0 to 8. Example: "7" posts reload and closes the menu, while
                // "abc" posts the item's own action string.
                int actionType = 10;
                try {
                    actionType = Integer.parseInt(item.getActionType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (actionType) {
                    // Cases 0, 1 and 3 only post an event and leave the menu open. Cases 5, 6 and
                    // 7 post an event and then close the menu through the host.
                    case 0:
                        EventBus.getDefault().post("share");
                        break;
                    case 1:
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case 2:
                        startActivity(new Intent(context, AboutActivity.class));
                        break;
                    case 3:
                        EventBus.getDefault().post("clearCache");
                        break;
                    case 4:
                        mainActivity.openBrowser();
                        break;
                    case 5:
                        EventBus.getDefault().post("goForward");
                        mainActivity.closeLeftMenu();
                        break;
                    case 6:
                        EventBus.getDefault().post("goBack");
                        mainActivity.closeLeftMenu();
                        break;
                    case 7:
                        EventBus.getDefault().post("reload");
                        mainActivity.closeLeftMenu();
                        break;
                    case 8:
                        mainActivity.quit();
                        break;
                    default:
                        // Any other value posts the item's action string as the event name, and an
                        // empty action posts nothing.
                        if (!TextUtils.isEmpty(item.getAction())) {
                            EventBus.getDefault().post(item.getAction());
                        }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to MainActivity; attaching it to any other activity throws
        // ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.layout_left_menu, container, false);
        // The background image applies only to left menu type "2" and only when the configured
        // resource id is positive; otherwise the layout's own background stays.
        if (mAppConfig.leftMenuType.equals("2")) {
            if (mAppConfig.leftBgImageId > 0) {
                ImageView img = rootView.findViewById(R.id.leftBg);
                img.setImageResource(mAppConfig.leftBgImageId);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point getView() returns rootView, which initMenuList relies on for its lookups.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHistoryBack() {

    }

    @Override
    public void onSetDrawerLayout(String width) {

    }

    @Override
    public void onSetStateBarColor(String bgcolor, String tintcolor) {
    }


    @Override
    public void onJsRefreshEnable(String canPull, String canPullUp) {
    }

    @Override
    public void onTabBarColor(String bgcolor, String tintcolor) {

    }

    @Override
    public void onHideState(String hideState) {

    }

    @Override
    public void controlNavigatorLayout(String leftViewWidth, String rightViewWidth) {
    }

    @Override
    public void controlBottomTabLayout(boolean isShow, String size, String color) {

    }

    @Override
    public void controlNavRightMenu(String size, String color, String items) {

    }

    @Override
    public void controlNavLeftMenu(String size, String color, String items) {

    }

    @Override
    public void controlLeftMenuLayout(String url) {

    }

    @Override
    public void onJsNavBarAlpha(String navAlpha, String navColor) {

    }


    @Override
    public void onJsTabbarAlpha(String tabAlpha, String tabColor) {


    }

    @Override
    public void onJsTitleName(String url, String name) {

    }

    @Override
    public void onCreenOrientation(String style) {

    }

    @Override
    public void onImageClick(String ids) {

    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void onStepNum(String step) {

    }

    @Override
    public void onFingerprint(String answer) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }
}
