// Stand-in for the ali-user login SDK's install reporter; there is no report server.
package com.ali.user.mobile.app.common.init;

public class SDKReport {

    private static final SDKReport INSTANCE = new SDKReport();

    public static SDKReport getInstance() {
        return INSTANCE;
    }

    public void reportAlipayInfo() {
    }
}
