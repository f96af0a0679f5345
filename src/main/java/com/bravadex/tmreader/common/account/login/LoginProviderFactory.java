/*
 * Maps a numeric login type to a LoginProvider. Also answers two availability questions: whether a
 * package is installed, checked through AppUtils, and whether third-party login is switched on,
 * which here returns false.
 */
package com.bravadex.tmreader.common.account.login;

import android.content.Context;

import com.bravadex.android.utils.AppUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.service.LoginProvider;

public class LoginProviderFactory {

    /**
     * 查询QQ客户端是否安装
     */
    public static boolean isQqInstalled() {
        Context context = MelneTroApplication.getAppContext();
        return AppUtils.isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * 查询是否开启第三方登录
     */
    public static boolean isThirdPartyLoginEnabled() {
        return false;
    }


    public static LoginProvider createProvider(int type) {
        BaseLoginProvider provider = null;
        // Types 1 and 5 share one provider class, and 4 maps to QqLoginProvider, matching the
        // login type that provider stamps on its accounts. Any other value, say 7, throws
        // IllegalStateException with the message "7 is not supported login type."
        switch (type) {
            case 1:
            case 5:
                provider = new TaobaoLogin();
                break;
            case 2:
                provider = new WeiboLogin();
                break;
            case 3:
                provider = new WeixinLogin();
                break;
            case 4:
                provider = new QqLoginProvider();
                break;
            default:
                throw new IllegalStateException(String.format("%s is not supported login type.", type));
        }
        return provider;
    }
}
