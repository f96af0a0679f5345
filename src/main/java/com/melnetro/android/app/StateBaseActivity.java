/*
 * Creates a root FrameLayout and a StateManager in onCreate, then forwards start, stop, destroy,
 * key and activity-result events to that manager. The activity passes itself to the manager twice,
 * once as the StateProvider whose getRootView returns the root.
 */
package com.melnetro.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.melnetro.android.lib.R;
import com.melnetro.android.ui.state.StateManager;
import com.melnetro.android.ui.state.StateProvider;

/**
 * 以根FrameLayout承载由StateManager管理的各个State的Activity。
 */
public class StateBaseActivity extends BaseActivity implements StateProvider {
    private FrameLayout rootView = null;
    private StateManager stateManager;

    private boolean useSystemBarTint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = new FrameLayout(this);
        // The fixed id lets the root be found by id as well as through getRootView.
        rootView.setId(R.id.state_root_view);

        SystemBarManager systemBarManager = null;
        // With useSystemBarTint false, StateManager receives a null SystemBarManager.
        if (useSystemBarTint) {
            systemBarManager = getSystemBarTintManager();
        }
        stateManager = new StateManager(this, this, systemBarManager);
        setContentView(rootView);
    }

    @Override
    public FrameLayout getRootView() {
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // States are paused on stop and resumed on start rather than on pause and resume, so they
        // stay resumed while the activity is visible but partly covered.
        stateManager.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        stateManager.resume();
    }

    @Override
    public void onDestroy() {
        // The manager is destroyed before super.onDestroy, the reverse of the other forwards, so
        // states are torn down before the base class's destroy logic runs.
        stateManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // States get each key first; the activity's default handling applies only when the manager
        // returns false.
        if (stateManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (stateManager.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        stateManager.onActivityResult(requestCode, resultCode, data);
    }
}
