/*
 * Gives an activity a plain FrameLayout root and a StateManager that follows its lifecycle.
 * onCreate builds both and sets the root as content. The StateManager is resumed in onStart,
 * paused in onStop and destroyed before the activity; it also gets the first chance at key events
 * and receives every activity result.
 */
package com.bravadex.tmreader.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bravadex.tmreader.ui.state.StateHost;
import com.bravadex.tmreader.ui.state.StateManager;
import com.melnetro.android.lib.R;

/**
 * 带有状态管理的基界面
 */
public class StateBaseActivity extends BaseActivity implements StateHost {

    private FrameLayout rootView = null;//根布局
    private StateManager stateManager;
    /**
     * Private and never changed here, so the StateManager below always receives a null tint
     * manager.
     */
    private boolean useSystemBarTint = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        // A fixed id from the library's resources lets the root be found by id.
        rootView.setId(R.id.state_root_view);
        BaseSystemBarTintManager systemBarTintManager = useSystemBarTint ? getSystemBarTintManager() : null;
        // Created before setContentView; the lifecycle and key methods below depend on onCreate
        // having run, since stateManager is null until then.
        stateManager = new StateManager(this, this, systemBarTintManager);
        setContentView(rootView);
    }

    /**
     * 获取根布局(FrameLayout)
     *
     * @return root view
     */
    @Override
    public FrameLayout getRootView() {
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        stateManager.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        stateManager.resume();
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy, while the activity is still intact.
        stateManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The StateManager handles the key first, and only keys it does not consume reach the
        // normal activity handling.
        if (stateManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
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
