/*
 * A TabHost whose tabs show ActivityState objects instead of the framework's tab content. Each tab
 * gets an empty placeholder view from BlankTabContentFactory, while the real content is the
 * state's view, placed in a separate FrameLayout, tabContentView. The host listens to its own tab
 * changes and, once attached to a window, pauses the old tab's state and then creates or resumes
 * the new one. Callers must run setup or setupWithContainer before addTabInfo, and then forward
 * the activity's onResume, onPause, onDestroy and onActivityResult. Subclasses supply the
 * ActivityContext that each state is initialized with.
 */
package com.melnetro.android.ui.tabhost;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.melnetro.android.AppConfig;
import com.melnetro.android.ui.state.ActivityContext;
import com.melnetro.android.ui.state.ActivityState;

import java.util.ArrayList;

/**
 * <p>StateTabHost 基于tab布局的ActivityState容器，本类内部维护了ActivityState的生
 * 命周期</p>
 * <p>
 * 用法：
 * <p>
 * <ul>
 * <li>在Activity中以组件的形式使用</li>
 * <li>调用StateTabHost的onResume\onPause\onDestroy方法</li>
 * </ul>
 * </p>
 */
public abstract class StateTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Registered tabs in insertion order. findTabByTag scans this list from the start, so with
     * duplicate tags only the first entry is ever switched to.
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    private Context mContext;

    /**
     * The tab whose state is currently shown; switchToTab sets it even when creating that tab's
     * content failed.
     */
    private TabInfo currentTab;
    private FrameLayout tabContentView;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; tab changes outside that span do
     * not touch any ActivityState lifecycle.
     */
    private boolean attached;
    /**
     * Guards onResume against resuming the current state twice; onPause and onDestroy clear it.
     */
    private boolean resumed;
    /**
     * Id of the FrameLayout that holds the tab states' views, read from android:inflatedId or set
     * by setupWithContainer; it is 0 when neither supplies one.
     */
    private int mContainerId;
    /**
     * The caller's listener, kept apart because this host must stay the TabHost's own listener.
     */
    private TabHost.OnTabChangeListener userTabChangeListener;

    @SuppressWarnings("unused")
    public StateTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Reads only android:inflatedId, at index 0 of the single-entry attribute array.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        final int[] attrIds = new int[]{
                android.R.attr.inflatedId
        };

        TypedArray a = context.obtainStyledAttributes(attrs, attrIds, 0, 0);
        mContainerId = a.getResourceId(0, 0);

        a.recycle();

        // Calls the superclass setter directly, because the overridden setOnTabChangedListener
        // only stores a forwarding target; this keeps onTabChanged wired to the framework.
        super.setOnTabChangedListener(this);
    }

    /**
     * Must run before addTabInfo, since the context stored here is the one the blank tab content
     * factory and the debug toast use.
     */
    public void setup(Context context) {
        super.setup();
        this.mContext = context;
        ensureTabContent();
    }

    /**
     * Unlike setup, this also gives the content FrameLayout the requested id, and gives the host
     * android.R.id.tabhost when it has no id of its own.
     */
    public void setupWithContainer(Context context, int containerId) {
        super.setup();
        this.mContext = context;
        this.mContainerId = containerId;
        ensureTabContent();

        this.tabContentView.setId(containerId);
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }

    }

    protected ViewGroup getTabContentContainer() {
        return tabContentView;
    }

    /**
     * If no child has android.R.id.tabs, builds a vertical LinearLayout holding a full-width
     * TabWidget, a 0x0 android.R.id.tabcontent FrameLayout that takes no room, and tabContentView
     * with weight 1 so it fills the remaining height. Otherwise tabContentView is looked up by
     * mContainerId, and a missing view throws IllegalStateException.
     */
    private void ensureTabContent() {
        Context context = getContext();

        View tabsView = findViewById(android.R.id.tabs);
        if (tabsView == null) {
            LinearLayout tabhost = new LinearLayout(context);
            tabhost.setOrientation(LinearLayout.VERTICAL);
            addView(tabhost, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

            TabWidget tabs = new TabWidget(context);
            tabs.setId(android.R.id.tabs);
            tabs.setOrientation(LinearLayout.HORIZONTAL);
            tabhost.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));

            FrameLayout container = new FrameLayout(context);
            container.setId(android.R.id.tabcontent);
            tabhost.addView(container, new LinearLayout.LayoutParams(0, 0, 0));

            tabContentView = new FrameLayout(context);
            tabContentView.setId(mContainerId);
            tabhost.addView(tabContentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
        }

        if (tabContentView == null) {
            tabContentView = (FrameLayout) findViewById(mContainerId);
            if (tabContentView == null) {
                throw new IllegalStateException(
                        "No tab content FrameLayout found for id "
                                + mContainerId);
            }
        }
    }

    /**
     * Stores the listener so onTabChanged can forward to it, instead of replacing this host as the
     * TabHost's listener.
     */
    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        this.userTabChangeListener = listener;
    }

    /**
     * Gives every TabHost tab an empty View with zero minimum size, so the framework's content
     * area shows nothing and only tabContentView displays state views.
     */
    static class BlankTabContentFactory implements TabContentFactory {

        private final Context mContext;

        public BlankTabContentFactory(Context context) {
            this.mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Per-tab record. contentLoaded becomes true only after createTabActivity succeeds, and it
     * decides whether a later switch creates the state or just resumes it.
     */
    static final class TabInfo {
        private final String tag;
        private final Bundle args;
        private final ActivityState activityState;
        private boolean contentLoaded;

        private TabStateChecker checker;

        TabInfo(String tag, ActivityState activityState, Bundle args, TabStateChecker checker) {
            this.tag = tag;
            this.activityState = activityState;
            this.args = args;
            this.checker = checker;
        }

        /**
         * A tab without a TabStateChecker counts as disabled.
         */
        public boolean isEnabled() {
            return checker != null ? checker.isTabEnabled(tag) : false;
        }
    }

    /**
     * The TabInfo is added to tabs before addTab, so that if addTab fires a tab change,
     * switchToTab can already find the tag.
     */
    public void addTabInfo(TabHost.TabSpec spec, ActivityState state, Bundle args, TabStateChecker checker) {
        spec.setContent(new BlankTabContentFactory(mContext));
        String tag = spec.getTag();

        TabInfo info = new TabInfo(tag, state, args, checker);
        tabs.add(info);

        addTab(spec);
    }

    /**
     * Tab changes made before attachment are not applied. Attaching therefore runs switchToTab for
     * whichever tab is current, and attached is set first.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTabTag = getCurrentTabTag();

        attached = true;
        switchToTab(currentTabTag);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Saves only the current tab's tag; the states themselves are not saved here.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.curTab = getCurrentTabTag();
        return savedState;
    }

    /**
     * setCurrentTabByTag raises a tab change, which reaches onTabChanged and switches content when
     * the host is attached.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setCurrentTabByTag(savedState.curTab);
    }

    /**
     * Switches content only while attached, but forwards every change to the caller's listener.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (attached) {
            switchToTab(tabId);
        }

        if (userTabChangeListener != null) {
            userTabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Throws for a tag that has no TabInfo. A tab whose state is null is ignored entirely, leaving
     * the previous tab shown and current. Switching to the tab that is already current does
     * nothing. Otherwise the old state is paused first, then the new one is created on its first
     * visit or resumed on later ones.
     */
    private void switchToTab(String tag) {
        TabInfo newTab = findTabByTag(tag);

        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tag);
        }

        if (newTab.activityState == null) {
            return;
        }

        if (currentTab != newTab) {
            if (currentTab != null) {
                pauseTabContent(currentTab);
            }

            if (!newTab.contentLoaded) {
                // If creation fails, contentLoaded stays false, so the next switch to this tab
                // tries to create it again.
                newTab.contentLoaded = createTabActivity(newTab);

            } else {
                resumeTabContent(newTab);
            }

            currentTab = newTab;
        }
    }

    /**
     * Runs the full start sequence: initialize, onCreate, createView into tabContentView,
     * onStateCreated, show and attach the view, then onResume. It returns false without touching
     * the state when getActivityContext gives null; the log and toast appear only when DEBUG is
     * set.
     */
    private boolean createTabActivity(TabInfo tab) {
        boolean success = false;

        ActivityState state = tab.activityState;

        if (DEBUG) {
            Log.e("StateTabHost", "ActivityStateTabHost#addTabInfo(),   tab = " + tab
                    + ",  activityState = " + state);
        }

        if (state != null) {
            ActivityContext ac = getActivityContext();

            if (ac == null) {
                if (DEBUG) {
                    Log.e("StateTabHost", "ActivityStateTabHost#addTabInfo(),   getActivityContext return NULL!!!!");

                    Toast.makeText(mContext, "严重错误！！！！\nActivityStateTabHost.addTabInfo(), getActivityContext()方法返回空，\n" +
                            "请检查StateController.getIntance()返回为空，这样的原因通常是MainActivity.onDestroy()已经被调用", Toast.LENGTH_LONG).show();

                }

                return success;
            }

            state.initialize(ac, null);

            state.onCreate(null, null);

            View view = state.createView(tabContentView, null);

            state.onStateCreated(null);
            view.setVisibility(View.VISIBLE);

            addTabView(view);

            state.onResume();

            success = true;
        }

        return success;
    }

    /**
     * Handles a state whose root view is gone: it re-initializes the state if it has no
     * ActivityContext and one is available, then builds and attaches a new view. The view is then
     * shown, and onResume runs only if the state is not already resumed.
     */
    private void resumeTabContent(TabInfo tab) {
        ActivityState state = tab.activityState;
        if (state != null) {
            View view = state.getRootView();
            if (view == null) {
                if (state.getActivityContext() == null) {
                    ActivityContext ac = getActivityContext();
                    if (ac != null) {
                        state.initialize(ac, null);
                    }
                }

                view = state.createView(tabContentView, null);
                addTabView(view);
            }

            view.setVisibility(View.VISIBLE);

            if (!state.isResumed()) {
                state.onResume();
            }
        }
    }

    /**
     * Hides the view with GONE so it takes no space in the FrameLayout, and calls onPause only on
     * a resumed state, so pausing the same tab twice pauses it once.
     */
    private void pauseTabContent(TabInfo tab) {
        if (tab.activityState != null) {
            View view = tab.activityState.getRootView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }

            if (tab.activityState.isResumed()) {
                tab.activityState.onPause();
            }
        }
    }

    /**
     * Returns the first match, with TextUtils.equals treating two nulls as equal; a null result
     * means the tag is unknown.
     */
    private TabInfo findTabByTag(String tag) {
        TabInfo tab = null;
        for (TabInfo info : tabs) {
            if (TextUtils.equals(info.tag, tag)) {
                tab = info;
                break;
            }
        }

        return tab;
    }

    /**
     * A View can have only one parent, so the view is first removed from any other parent before
     * being added at full size to tabContentView.
     */
    private void addTabView(View view) {
        if (view != null) {
            if (view.getParent() != null && view.getParent() != tabContentView) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            tabContentView.addView(view, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
    }

    /**
     * The resumed flag makes repeated calls resume the current state only once.
     */
    public void onResume() {
        if (!resumed) {
            resumed = true;
            if (currentTab != null && currentTab.activityState != null) {
                currentTab.activityState.onResume();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            Log.i("StateTabHost", "StateTabHost#onActivityResult");
        }
        if (currentTab != null && currentTab.activityState != null) {
            currentTab.activityState.onStateResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike onResume, this calls onPause on the current state each time, without checking
     * isResumed.
     */
    public void onPause() {
        resumed = false;
        if (currentTab != null && currentTab.activityState != null) {
            currentTab.activityState.onPause();
        }
    }

    /**
     * Destroys the state of every tab that was initialized, not just the current one; the tabs
     * list and currentTab are kept.
     */
    public void onDestroy() {
        resumed = false;
        for (TabInfo info : tabs) {
            if (info.activityState != null && info.activityState.isInitialized()) {
                info.activityState.onDestroy();
            }
        }
    }

    /**
     * Key events go only to the current state, and its result is returned; the framework's
     * handling runs only when no state is current.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return currentTab != null && currentTab.activityState != null ?
                currentTab.activityState.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return currentTab != null && currentTab.activityState != null ?
                currentTab.activityState.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false both for an unknown tag and for a tab without a checker.
     */
    protected boolean isTabEnabled(String tag) {
        TabInfo info = findTabByTag(tag);
        return info != null ? info.isEnabled() : false;
    }

    /**
     * May return null, in which case a tab's content is not created and the switch is retried on
     * the next visit.
     */
    protected abstract ActivityContext getActivityContext();

    /**
     * Parcelable state holding the current tab's tag; the Parcel constructor must read fields in
     * the same order that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        String curTab;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }

        @Override
        public String toString() {
            return "FragmentTabHost.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " curTab=" + curTab + "}";
        }

        /**
         * Required by Parcelable to rebuild a SavedState, or an array of them, from a Parcel.
         */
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

    /**
     * Decides, per tag, whether a tab is enabled; consulted through TabInfo.isEnabled and
     * isTabEnabled.
     */
    public interface TabStateChecker {
        public boolean isTabEnabled(String tag);
    }
}
