/*
 * Activity that hosts MessageState as its content, with an action bar, non-fullscreen content and
 * swipe-back turned off, all configured before super.onCreate.
 */
package com.bravadex.tmreader.business.msgcenter;

import android.os.Bundle;

import com.bravadex.tmreader.common.framework.page.ActionBarActivity;

public class MessageCenterActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarEnabled(true);
        MessageState state = new MessageState();
        state.setContentViewFullScreen(false);
        setContentState(state);
        setSwipeBackEnabled(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPageReady() {
        super.onPageReady();
        refreshActionBar();
    }

}
