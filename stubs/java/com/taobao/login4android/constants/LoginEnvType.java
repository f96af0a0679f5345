// Stand-in for the login SDK's server environments.
package com.taobao.login4android.constants;

public enum LoginEnvType {
    ONLINE(0),
    DEV(2);

    private final int sdkEnvType;

    LoginEnvType(int sdkEnvType) {
        this.sdkEnvType = sdkEnvType;
    }

    public int getSdkEnvType() {
        return sdkEnvType;
    }
}
