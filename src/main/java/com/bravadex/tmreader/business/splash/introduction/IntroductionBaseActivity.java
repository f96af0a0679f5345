/*
 * Shared base for the introduction screens: it hides the action bar, turns off slide scrolling and
 * swallows the back key. Its goToMainUI opens the main screen with no transition animation and
 * records that the introduction has been shown.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;

public class IntroductionBaseActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setSlideScrollEnabled(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * 跳转到主界面
     */
    public void goToMainUI() {
        MainActivity.startLauncher(this);
        finish();
        overridePendingTransition(0, 0);
        // Setting this flag is what stops SplashActivity from sending later starts back to the
        // introduction.
        VersionStore.getInstance().setAppIntroductionShown(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
