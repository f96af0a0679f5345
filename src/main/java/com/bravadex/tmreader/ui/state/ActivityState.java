package com.bravadex.tmreader.ui.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.tmreader.app.BaseActivity;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;

/**
 * A page that lives inside an activity, like a fragment: a tab of a tab host, or the content of
 * an action-bar activity. The host drives it: {@link #initialize}, {@link #onCreate},
 * {@link #createView}, {@link #onStateCreated}, then {@link #onResume}/{@link #onPause} and at
 * last {@link #onDestroy}.
 */
public abstract class ActivityState {

    /**
     * The context a state is initialized with, and where its status bar tint comes from.
     */
    public static class ContextHolder {
        private final Context context;

        public ContextHolder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        /**
         * The tint manager of a {@link BaseActivity} context, else none.
         */
        public BaseSystemBarTintManager getSystemBarTintManager() {
            if (context instanceof BaseActivity) {
                return ((BaseActivity) context).getSystemBarTintManager();
            }
            return null;
        }
    }

    /**
     * The holder of an activity, as the tab hosts take it.
     */
    public static class ActivityContext extends com.bravadex.tmreader.ui.state.ActivityContext {
        public ActivityContext(Context context) {
            super(context);
        }
    }

    private ContextHolder contextHolder;
    private Intent intent;
    private View rootView;
    private boolean resumed;
    private boolean destroyed;

    /**
     * Builds the state's view when it has none, initializing it with the holder first when needed.
     */
    public static View createViewIfNeed(ActivityState state, ViewGroup container, ContextHolder holder) {
        if (state == null) {
            return null;
        }
        if (!state.isInitialized()) {
            state.initialize(holder, null);
        }
        if (state.getRootView() != null) {
            return state.getRootView();
        }
        return state.createView(container, null);
    }

    public void initialize(ContextHolder holder, Object params) {
        contextHolder = holder;
        destroyed = false;
        if (intent == null) {
            Activity activity = getActivity();
            if (activity != null) {
                intent = activity.getIntent();
            }
        }
    }

    public boolean isInitialized() {
        return contextHolder != null;
    }

    public void onCreate(Bundle savedInstanceState, Object params) {
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public View createView(ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(LayoutInflater.from(getContext()), container, savedInstanceState);
        rootView = view;
        return view;
    }

    public void onStateCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Keys go to the host activity unless a state consumes them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Back in a state is back in its activity.
     */
    public void onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onStateResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called before the host shows another state in this one's place.
     */
    public void beforeSwitchOtherState() {
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public ContextHolder getActivityContext() {
        return contextHolder;
    }

    public Context getContext() {
        return contextHolder == null ? null : contextHolder.getContext();
    }

    public Activity getActivity() {
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public BaseSystemBarTintManager getSystemBarTintManager() {
        return contextHolder == null ? null : contextHolder.getSystemBarTintManager();
    }

    public void startActivity(Intent intent) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }
}
