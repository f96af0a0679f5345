// Stand-in for the security guard SDK's entry point (taobao.wireless package). The security
// service can't be had: it offers no user-action trace component.
package com.taobao.wireless.security.sdk;

import android.content.ContextWrapper;

import com.taobao.wireless.security.sdk.useraction.IUATrace;

public class SecurityGuardManager {

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    public static SecurityGuardManager getInstance(ContextWrapper context) {
        return INSTANCE;
    }

    public IUATrace getUATraceComp() {
        return null;
    }
}
