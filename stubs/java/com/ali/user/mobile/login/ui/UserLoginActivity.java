// Stand-in for the ali-user login SDK's login host screen: it shows the login container and puts
// the fragment its subclass picks for the intent into it.
package com.ali.user.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.security.ui.R;

public class UserLoginActivity extends BaseFragmentActivity {

    protected FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isLoginObserver = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_fragment);
        mFragmentManager = getSupportFragmentManager();
        openFragmentByAppId(getIntent());
    }

    protected void openFragmentByAppId(Intent intent) {
    }
}
