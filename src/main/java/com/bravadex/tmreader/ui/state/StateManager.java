/*
 * Keeps a stack of ActivityState objects in the host's root frame and sends the host's lifecycle,
 * key and result calls to the top one only. The list's last element is the top. Resume and pause
 * check the top's resumed flag first, so repeated host calls do nothing. An empty stack makes
 * every call a no-op, and key calls then return false.
 */
package com.bravadex.tmreader.ui.state;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravadex.tmreader.app.BaseSystemBarTintManager;

import java.util.LinkedList;

/**
 * The states shown in a {@link StateHost}'s root frame, the last one on top; the host's
 * lifecycle, keys and results reach the top state.
 */
public class StateManager {

    private final LinkedList<ActivityState> states = new LinkedList<>();
    private final StateHost host;

    public StateManager(Activity activity, StateHost host, BaseSystemBarTintManager tintManager) {
        this.host = host;
    }

    /**
     * Null on an empty stack; every caller checks for it.
     */
    private ActivityState top() {
        return states.isEmpty() ? null : states.getLast();
    }

    public void resume() {
        ActivityState state = top();
        // A second resume in a row is skipped, because the top already reports itself resumed.
        if (state != null && !state.isResumed()) {
            state.onResume();
        }
    }

    public void pause() {
        ActivityState state = top();
        if (state != null && state.isResumed()) {
            state.onPause();
        }
    }

    public void destroy() {
        // States are destroyed from the top down and removed as they go, so the list ends empty.
        while (!states.isEmpty()) {
            states.removeLast().onDestroy();
        }
        // The frame's views are cleared only after every state has had its onDestroy.
        host.getRootView().removeAllViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ActivityState state = top();
        // With no state, the key is reported as not handled.
        return state != null && state.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ActivityState state = top();
        return state != null && state.onKeyUp(keyCode, event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityState state = top();
        if (state != null) {
            state.onStateResult(requestCode, resultCode, data);
        }
    }
}
