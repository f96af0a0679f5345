/*
 * Message center activity whose action bar delegate and content is a MessageState. Login checking
 * is on, and the content view is attached only once onLoginReady runs.
 */
package com.melnetro.android.features.msgcenter;

import android.os.Bundle;

import com.melnetro.android.app.ActionBarActivity;

/**
 * 消息中心Activity。
 */
public class MessageCenterActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLoginCheckEnabled(true);
        MessageState mainState = new MessageState();
        mainState.setContentViewFullScreen(false);
        setActionBarDelegate(mainState);
        // The content stays detached until onLoginReady calls attachContentView, so the list is
        // not shown before login is ready.
        setContentViewAttached(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoginReady() {
        super.onLoginReady();
        attachContentView();
    }
}
