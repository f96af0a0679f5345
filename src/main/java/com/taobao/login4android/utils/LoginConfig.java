/*
 * Reads values from the "login4android" group of OrangeConfig, either as a boolean switch or as a
 * raw string, and logs each lookup. Both methods guard against an empty key and catch any
 * Throwable from the lookup. On those paths getSwitch gives false and getConfig gives the caller's
 * default.
 */
package com.taobao.login4android.utils;

import android.text.TextUtils;

import com.taobao.login4android.log.LoginTLogAdapter;
import com.taobao.orange.OrangeConfig;

/**
 * 登陆配置统一实现
 */
public class LoginConfig {
    public static final String TAG = "login.LoginConfig";
    /**
    * 登陆所有配置组
    */
    public static final String CONFIG_GROUP_LOGIN = "login4android";
    /**
    * login接口登陆地址
    */
    public final static String LOGIN_URLS = "login_urls";
    /**
    * logout接口地址
    */
    public final static String LOGOUT_URLS = "logout_urls";

    /**
     * 获取开关值
     */
    public static boolean getSwitch(String switchName, String defValue) {
        boolean value = false;
        if (TextUtils.isEmpty(switchName)) {
            return value;
        }

        try {
            String tempValue = OrangeConfig.getInstance().getConfig(CONFIG_GROUP_LOGIN, switchName, defValue);
            LoginTLogAdapter.d(TAG,"LoginSwitch:getSwitch, switchName=" + switchName
                    + ", value=" + tempValue);
            // Boolean.parseBoolean accepts only "true" in any letter case, so null, "1" or "yes"
            // all yield false.
            if (Boolean.parseBoolean(tempValue)) {
                value = true;
            } else {
                value = false;
            }
        }catch (Throwable e) {
            value = false;
            e.printStackTrace();
            LoginTLogAdapter.e(TAG,"LoginSwitch:getSwitch, switchName=" + switchName, e);
        }

        return value;
    }

    /**
     * 获取指定的config值
     */
    public static String getConfig(String configName, String defValue){
        // A null or empty name skips OrangeConfig and returns defValue unchanged. The same default
        // is returned when the lookup throws.
        if (TextUtils.isEmpty(configName)) {
            return defValue;
        }

        try {
            String tempValue = OrangeConfig.getInstance().getConfig(CONFIG_GROUP_LOGIN, configName, defValue);
            LoginTLogAdapter.d(TAG,"LoginSwitch:getConfig, configName=" + configName
                    + ", value=" + tempValue);

            return tempValue;
        }catch (Throwable e) {
            e.printStackTrace();
            LoginTLogAdapter.e(TAG,"LoginSwitch:getConfig, configName=" + configName, e);
        }

        return defValue;
    }
}
