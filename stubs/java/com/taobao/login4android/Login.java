// Stand-in for the Taobao login SDK's entry point (login4android), a sign-in service that can't
// be had. No session is ever valid and every login attempt ends in a failure broadcast.
package com.taobao.login4android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;

public class Login {

    private static Context context;

    public static void init(Context ctx, String ttid, String version, LoginEnvType envType,
                            DefaultTaobaoAppProvider provider) {
        context = ctx.getApplicationContext();
        provider.setTtid(ttid);
        provider.setEnvType(envType.getSdkEnvType());
        DataProviderFactory.setDataProvider(provider);
        DataProviderFactory.setApplicationContext(context);
    }

    public static boolean checkSessionValid() {
        return false;
    }

    /** The login never succeeds: the listeners of {@link LoginAction} hear NOTIFY_LOGIN_FAILED. */
    public static void login(boolean showUI) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(LoginAction.NOTIFY_LOGIN_FAILED.name()));
        }
    }

    public static String getUserId() {
        return null;
    }

    public static String getNick() {
        return null;
    }

    public static String getHeadPicLink() {
        return null;
    }

    public static String getSsoToken() {
        return null;
    }

    public static String getLoginToken() {
        return null;
    }
}
