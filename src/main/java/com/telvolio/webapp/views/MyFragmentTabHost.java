/*
 * Hosts one Fragment per tab and switches between them by hiding the previous Fragment and showing
 * the next, so each tab's Fragment is created once and then kept. setup must run before addTab,
 * because addTab uses the stored context and fragment manager. TabHost reports tab changes through
 * onTabChanged, which builds a transaction in doTabChanged only while the view is attached.
 * onAttachedToWindow matches Fragments the manager already holds, for example after recreation, to
 * their tabs by tag and shows only the current one. The current tab tag is saved and restored
 * through SavedState.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 底部 tab 容器, 与 support 的 FragmentTabHost 用法相同.
 * 区别: 每个 tab 的 Fragment 以 tab 的 tag ("tab" + index) 保存, 切换时 hide/show 而不是
 * detach/attach, 所以每个 tab 的 WebView 一直保留, 页面状态不会丢失.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Tabs in the order they were added. getTabInfoForTag searches this list in order and returns
     * the first match, so a duplicate tag resolves to the earliest tab.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * Tab whose Fragment is currently shown. doTabChanged hides this Fragment on the next switch
     * and treats a switch to the same tab as no change.
     */
    private TabInfo mLastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; transactions are built only while
     * it is set.
     */
    private boolean mAttached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Null until the tab is first shown or its Fragment is found in the manager by tag.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** TabHost 需要一个内容 View, 真正的内容是 Fragment, 这里给一个空 View */
    static class DummyTabFactory implements TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // An empty view with no minimum size, so the TabHost's own content area takes no
            // space.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    static class SavedState extends BaseSavedState {
        String curTab;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass listener is always this class. Outside listeners are held separately by
        // the override below and are called after the Fragment switch.
        super.setOnTabChangedListener(this);
    }

    /**
     * @param containerId Fragment 的容器 id (可以在 tabhost 内, 也可以在同一界面的其他位置)
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Gives the host an id when it has none, because Android saves view state only for views
        // that have an id.
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The real content is the Fragment, so each spec gets an empty placeholder view.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        if (mAttached) {
            // 已经显示时加入的 tab, 如已有同名 Fragment 则先隐藏
            info.fragment = mFragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                mFragmentManager.beginTransaction().hide(info.fragment).commitAllowingStateLoss();
            }
        }
        mTabs.add(info);
        // When this is the first tab, TabHost selects it at once, which reaches onTabChanged. The
        // info is already in mTabs by then, so the tag lookup finds it.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        // 恢复后的 Fragment: 当前 tab 的保留, 其他的隐藏
        for (TabInfo tab : mTabs) {
            // Fragments restored by the manager are linked back to their TabInfo by tag. A tag
            // with no Fragment stays null, and doTabChanged creates that Fragment when the tab is
            // shown.
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null) {
                if (tab.tag.equals(currentTag)) {
                    // Marking the current tab as the last one makes the doTabChanged call below
                    // skip it.
                    mLastTab = tab;
                    if (tab.fragment.isHidden()) {
                        if (ft == null) ft = mFragmentManager.beginTransaction();
                        ft.show(tab.fragment);
                    }
                } else if (!tab.fragment.isHidden()) {
                    if (ft == null) ft = mFragmentManager.beginTransaction();
                    ft.hide(tab.fragment);
                }
            }
        }
        mAttached = true;
        // Runs after mAttached is set. If the current tab had no Fragment, doTabChanged creates
        // one and adds it in the same transaction.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            // Applies the transaction now instead of waiting for the manager's next pass.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.curTab = getCurrentTabTag();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Selecting the saved tag goes through onTabChanged. While detached this only notifies the
        // outside listener, and the Fragment is shown later in onAttachedToWindow.
        setCurrentTabByTag(ss.curTab);
    }

    @Override
    public void onTabChanged(String tabId) {
        // While detached the fragment manager is left alone; onAttachedToWindow catches up with
        // whatever tab is current.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    /** 隐藏上一个 tab 的 Fragment, 显示 (首次则创建) 新 tab 的 Fragment */
    private FragmentTransaction doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo newTab = getTabInfoForTag(tag);
        // Switching to the tab already shown does nothing and returns ft unchanged, which may be
        // null.
        if (mLastTab != newTab) {
            if (ft == null) {
                ft = mFragmentManager.beginTransaction();
            }
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            // An unknown tag only hides the previous Fragment and clears mLastTab, so no tab's
            // content is visible.
            if (newTab != null) {
                if (newTab.fragment == null) {
                    // On the first visit the Fragment is built from the class name and args and
                    // added under the tab tag, which is how findFragmentByTag finds it again after
                    // recreation.
                    newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                    ft.add(mContainerId, newTab.fragment, newTab.tag);
                } else {
                    ft.show(newTab.fragment);
                }
            }
            mLastTab = newTab;
        }
        return ft;
    }

    private TabInfo getTabInfoForTag(String tabId) {
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                return tab;
            }
        }
        return null;
    }
}
