/*
 * Callbacks a Flutter page container exposes to its host. There is one per Android lifecycle
 * event, each tagged with its OnLifecycleEvent annotation, plus onBackPressed, which returns
 * whether the press was consumed.
 */
package com.bravadex.tmreader.flutter.container;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;

public interface LifecycleListener {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate();

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart();

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume();

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause();

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();

    boolean onBackPressed();

}
