/*
 * Base activity for the introduction screens. It has no action bar and no window transition, and
 * it swallows the Back key. exitToMain launches the main activity, finishes this one with no
 * animation, and records that the introduction has been shown.
 */
package com.melnetro.android.features.introduction;

import android.os.Bundle;
import android.view.KeyEvent;

import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.AppStartState;

public class IntroductionBaseActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both settings are made before super.onCreate so that the base activity applies them.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);

        setTransitionEnabled(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * 跳转到{@link MainActivity}。
     */
    public void exitToMain() {
        MainActivity.launchFromLauncher(this);
        finish();
        overridePendingTransition(0, 0);
        AppStartState.getInstance().setIntroShown(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 引导页屏蔽Back键，其它按键交给父类处理。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the user leaves only through exitToMain or through
            // a subclass that finishes.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
