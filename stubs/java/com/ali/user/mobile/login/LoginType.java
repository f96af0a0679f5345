// Stand-in for the ali-user login SDK's kinds of login form.
package com.ali.user.mobile.login;

public enum LoginType {
    TAOBAO_ACCOUNT,
    ALIPAY_ACCOUNT
}
