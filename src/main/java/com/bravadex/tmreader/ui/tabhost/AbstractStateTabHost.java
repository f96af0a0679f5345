/*
 * Hosts tabs whose content is an ActivityState rather than a separate view or activity. Each
 * state's view is created lazily inside one shared content frame the first time its tab is shown.
 * addTabEntry gives the platform TabHost an empty placeholder and records a TabEntry holding the
 * state and filter. The platform's own tab-change callback is routed to onTabChanged, which, once
 * the host is attached to a window, pauses the previous tab and builds or resumes the new one. The
 * owner must forward onResume, onPause, onDestroy and onActivityResult, and key events go to the
 * current state. Subclasses supply the ActivityContext used to initialize states, and the selected
 * tag survives recreation through SavedState.
 */
package com.bravadex.tmreader.ui.tabhost;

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

import com.bravadex.tmreader.ui.state.ActivityContext;
import com.bravadex.tmreader.ui.state.ActivityState;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;

/**
 * 实现了onTabChanged()，在该回调中启动对应的tab activity
 */
public abstract class AbstractStateTabHost extends TabHost
        implements TabHost.OnTabChangeListener {

    /**
     * Gates the error logging and the error toast in showTabActivity.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Entries in the order tabs were added; findTab scans linearly and returns the first tag
     * match, so a later entry with a duplicate tag is never reached.
     */
    private final ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();

    /**
     * Set by setup or setupWithContainer and used for the placeholder tab content and the debug
     * toast, so one of those must run before addTabEntry.
     */
    private Context mContext;
    private FrameLayout tabContent;
    /**
     * Id of the frame holding state views; read from the inflatedId attribute at construction (0
     * when absent) and overwritten by setupWithContainer.
     */
    private int mContainerId;

    /**
     * Only activateTab assigns this, and only to an entry with a non-null state; the lifecycle and
     * key forwarders act on this entry alone.
     */
    private TabEntry currentTab;

    /**
     * True between attach and detach; tab changes made while false are not activated, and
     * onAttachedToWindow activates whatever tab is current at that moment.
     */
    private boolean attached;
    /**
     * Makes repeated onResume calls no-ops until onPause or onDestroy clears it.
     */
    private boolean resumed;

    /**
     * Caller's listener, kept separately because the platform listener slot always holds this
     * host.
     */
    private OnTabChangeListener tabChangeListener;

    public AbstractStateTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.inflatedId}, 0, 0);
        mContainerId = arr.getResourceId(0 /* inflatedId */, 0);
        arr.recycle();
        // Uses the super method because the override below only stores the caller's listener;
        // without this, onTabChanged would never be called.
        super.setOnTabChangedListener(this);
    }

    /**
     * Uses the container id from the layout attribute; initLayout throws if no frame with that id
     * can be found.
     */
    public void setup(Context context) {
        super.setup();
        mContext = context;
        initLayout();
    }

    public void setupWithContainer(Context context, int containerId) {
        super.setup();
        mContext = context;
        mContainerId = containerId;
        initLayout();
        // Makes sure the frame carries containerId even when tabContent was already set by an
        // earlier setup call, since initLayout then leaves it untouched.
        tabContent.setId(containerId);

        // The tab host needs an id.
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }

    protected ViewGroup getTabContentContainer() {
        return tabContent;
    }

    /**
     * Builds a default layout only when no child has the platform tabs id. That layout is a
     * vertical LinearLayout holding the TabWidget, a zero-size frame under the platform tabcontent
     * id for placeholders, and a weighted frame for state views. Otherwise it looks up the
     * existing frame by mContainerId.
     */
    private void initLayout() {
        Context context = getContext();
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            addView(layout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            TabWidget widget = new TabWidget(context);
            widget.setId(android.R.id.tabs);
            widget.setOrientation(TabWidget.HORIZONTAL);
            layout.addView(widget, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0));

            // The platform TabHost needs a tabcontent frame; zero size keeps the placeholder views
            // from taking space.
            FrameLayout emptyTabs = new FrameLayout(context);
            emptyTabs.setId(android.R.id.tabcontent);
            layout.addView(emptyTabs, new LinearLayout.LayoutParams(0, 0, 0));

            tabContent = new FrameLayout(context);
            tabContent.setId(mContainerId);
            // Height 0 with weight 1 lets this frame take all the space left below the tab widget.
            layout.addView(tabContent, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Reached when the layout came from XML, or on a later setup call when tabContent is
        // already set and is kept as is.
        if (tabContent == null) {
            tabContent = (FrameLayout) findViewById(mContainerId);
            if (tabContent == null) {
                throw new IllegalStateException("No tab content FrameLayout found for id " + mContainerId);
            }
        }
    }

    /**
     * Does not replace the platform listener; onTabChanged calls this one after activating the
     * tab.
     */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Must run after setup or setupWithContainer because the placeholder factory uses mContext.
     * The args Bundle is stored on the entry.
     */
    public void addTabEntry(TabSpec tabSpec, ActivityState activityState,
                            Bundle args, TabFilter tabFilter) {
        // Need to make sure we dont have a tab spec whose content's view
        // is the same as our container's.
        tabSpec.setContent(new EmptyTabContentFactory(mContext));

        String tag = tabSpec.getTag();

        final TabEntry info = new TabEntry(tag, activityState, args, tabFilter);
        tabs.add(info);
        // Adding the first tab makes the platform select it and call onTabChanged; before
        // attachment that only notifies the listener, and activation waits for onAttachedToWindow.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // If no entry has this tag, for example when no tab was added, activateTab throws.
        String currentTabTag = getCurrentTabTag();

        attached = true;

        activateTab(currentTabTag);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentTabTag = getCurrentTabTag();
        return savedState;
    }

    /**
     * Casts without a check, so the state must come from onSaveInstanceState. Restoring the tag
     * goes through onTabChanged, which activates the tab only when attached.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setCurrentTabByTag(savedState.currentTabTag);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before attachment the platform only records the switch; onAttachedToWindow activates the
        // tab that is current then.
        if (attached) {
            activateTab(tabId);
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Tabs with no state are ignored and leave currentTab unchanged; reselecting the current tab
     * does nothing. The first activation builds the state and later ones resume it. loaded stays
     * false when building fails, so the next activation tries again.
     */
    private void activateTab(String tabId) {
        TabEntry tab = findTab(tabId);
        if (tab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }

        if (tab.activity == null) {
            return;
        }

        if (currentTab != tab) {
            if (currentTab != null) {
                // The old tab is hidden and paused before the new one is shown or resumed.
                pauseTab(currentTab);
            }
            if (!tab.loaded) {
                tab.loaded = showTabActivity(tab);
            } else {
                resumeTab(tab);
            }
            // Set even when showTabActivity returned false, so that tab becomes current with
            // nothing shown.
            currentTab = tab;
        }
    }

    /**
     * 当前tab被切换的时候，启动对应的tab的activity
     */
    private boolean showTabActivity(TabEntry info) {
        // Runs creation in a fixed order: initialize with the context, onCreate, createView in the
        // shared frame, onStateCreated, then show, attach and onResume. Returns false without side
        // effects when there is no state or no context.
        final ActivityState aState = info.activity;

        if (DEBUG)
            Log.e("StateTabHost", "ActivityStateTabHost#addTabInfo(),   tab = " + info + ",  activityState = " + aState);
        if (aState == null) {
            return false;
        }

        // Null when the subclass has no context to give; the state stays uninitialized, and debug
        // builds show a long toast.
        ActivityContext aContext = getActivityContext();
        if (aContext == null) {
            if (DEBUG) {
                Log.e("StateTabHost", "ActivityStateTabHost#addTabInfo(),   getActivityContext return NULL!!!!");
                Toast.makeText(mContext, "严重错误！！！！\n" +
                                "ActivityStateTabHost.addTabInfo(), getActivityContext()方法返回空，\n" +
                                "请检查StateController.getIntance()返回为空，这样的原因通常是MainActivity.onDestroy()已经被调用",
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }

        aState.initialize(aContext, null);
        aState.onCreate(null, null);
        // tabContent is passed as the parent here, but the view is added to it only by
        // attachTabView, which first removes it from any other parent.
        View view = aState.createView(tabContent, null);
        aState.onStateCreated(null);
        view.setVisibility(VISIBLE);
        attachTabView(view);
        aState.onResume();
        return true;
    }

    /**
     * 子类需要实现该方法，返回用于初始化tab的{@link com.bravadex.tmreader.ui.state.ActivityContext}
     */
    protected abstract ActivityContext getActivityContext();

    /**
     * Re-shows a loaded tab. If the state has lost its root view, it rebuilds the view, first
     * initializing the state when it lacks a context and the host can supply one. onResume runs
     * only when the state is not already resumed.
     */
    private void resumeTab(TabEntry tab) {
        ActivityState aState = tab.activity;
        if (aState != null) {
            View view = aState.getRootView();
            if (view == null) {
                if (aState.getActivityContext() == null) {
                    // 因为某种原因ActivityState没有被初始化，重新初始化它
                    ActivityContext aContext = getActivityContext();
                    if (aContext != null) {
                        aState.initialize(aContext, null);
                    }
                }
                view = aState.createView(tabContent, null);
                attachTabView(view);
            }
            view.setVisibility(VISIBLE);
            if (!aState.isResumed()) {
                aState.onResume();
            }
        }
    }

    /**
     * Hides the view instead of removing it, so the view and state stay for resumeTab; onPause
     * runs only when the state is resumed.
     */
    private void pauseTab(TabEntry tab) {
        if (tab.activity != null) {
            View view = tab.activity.getRootView();
            if (view != null) {
                view.setVisibility(GONE);
            }
            if (tab.activity.isResumed()) {
                tab.activity.onPause();
            }
        }
    }

    /**
     * Matches through TextUtils.equals, so a null tag matches only a null tag; returns null when
     * nothing matches.
     */
    private TabEntry findTab(String tag) {
        for (int i = 0; i < tabs.size(); i++) {
            if (TextUtils.equals(tabs.get(i).tag, tag)) {
                return tabs.get(i);
            }
        }
        return null;
    }

    /**
     * Adds the view to tabContent at full size, detaching it from a different parent first; a null
     * view is ignored.
     */
    private void attachTabView(View view) {
        if (view == null) {
            return;
        }

        if (view.getParent() != null && view.getParent() != tabContent) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        tabContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 当前Host被resume
     */
    public void onResume() {
        if (resumed) {
            return;
        }

        resumed = true;

        // Only the current state is resumed; the other tabs stay paused until selected.
        if (currentTab != null) {
            if (currentTab.activity != null) {
                currentTab.activity.onResume();
            }
        }
    }

    /**
     * 当前Host的结果回调
     *
     * @param requestCode {@link android.app.Activity#startActivityForResult(android.content.Intent, int)}中的requestCode
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG)
            Log.i("StateTabHost", "StateTabHost#onActivityResult");
        // Results go only to the state of the tab that is current when they arrive.
        if (currentTab != null) {
            if (currentTab.activity != null) {
                currentTab.activity.onStateResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 当前Host被pause
     */
    public void onPause() {
        // Unlike pauseTab, this calls onPause on the current state without checking isResumed.
        resumed = false;
        if (currentTab != null) {
            if (currentTab.activity != null) {
                currentTab.activity.onPause();
            }
        }
    }

    /**
     * 当前Host被destroy
     */
    public void onDestroy() {
        // Destroys every initialized state, including tabs that are not current; the entries and
        // currentTab are kept.
        resumed = false;
        for (TabEntry tab : tabs) {
            if (tab.activity != null && tab.activity.isInitialized()) {
                tab.activity.onDestroy();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a state is current, its result is returned directly and the platform TabHost's own
        // key handling is skipped.
        if (currentTab != null && currentTab.activity != null) {
            return currentTab.activity.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (currentTab != null && currentTab.activity != null) {
            return currentTab.activity.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * True only when an entry with this tag exists and its filter accepts the tag; a true result
     * stops the click handler's normal listener.
     */
    protected boolean shouldInterceptTab(String tag) {
        final TabEntry tabEntry = findTab(tag);
        if (tabEntry != null) {
            return tabEntry.matchesFilter();
        }
        return false;
    }

    /**
     * Per-tab record; loaded tells whether showTabActivity has built the state's view.
     */
    static final class TabEntry {
        private final String tag;
        private final ActivityState activity;
        private final Bundle extras;
        private TabFilter filter;

        private boolean loaded;

        TabEntry(String tag, ActivityState activity, Bundle extras, TabFilter filter) {
            this.tag = tag;
            this.activity = activity;
            this.extras = extras;
            this.filter = filter;
        }

        /**
         * Without a filter the tab is never intercepted.
         */
        public boolean matchesFilter() {
            if (filter != null) {
                return filter.accept(tag);
            }
            return false;
        }
    }

    public interface TabFilter {
        boolean accept(String currentTag);
    }

    /**
     * Carries only the selected tag next to the parent state; writeToParcel must write fields in
     * the order the Parcel constructor reads them.
     */
    static class SavedState extends BaseSavedState {
        String currentTabTag;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentTabTag = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(currentTabTag);
        }

        @Override
        public String toString() {
            return "FragmentTabHost.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " curTab=" + currentTabTag + "}";
        }

        /**
         * Required by Parcelable so the platform can rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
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
     * Gives each platform tab a fresh zero-size placeholder, since the real content lives in
     * tabContent and is managed by activateTab.
     */
    static class EmptyTabContentFactory implements TabContentFactory {
        private final Context mContext;

        public EmptyTabContentFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tabId) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }
}
