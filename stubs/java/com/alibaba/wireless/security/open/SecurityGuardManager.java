/*
 * Stand-in for the Alibaba security guard SDK, which no registry serves: its entry point. It holds no keys.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }
}
