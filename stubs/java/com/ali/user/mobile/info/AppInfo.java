// Stand-in for the ali-user login SDK's device security info; the security tokens are empty.
package com.ali.user.mobile.info;

public class AppInfo {

    private static final AppInfo INSTANCE = new AppInfo();

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getApdid() {
        return "";
    }

    public String getUmidToken() {
        return "";
    }
}
