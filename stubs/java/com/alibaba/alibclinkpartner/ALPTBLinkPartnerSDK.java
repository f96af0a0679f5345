/*
 * Stand-in for the Taobao link-partner SDK, which no registry serves: jumps into the Taobao app. The app is not installed: every jump fails (false).
 */
package com.alibaba.alibclinkpartner;

import android.app.Application;
import android.content.Context;

import com.alibaba.alibclinkpartner.param.ALPJumpFailedStrategy;
import com.alibaba.alibclinkpartner.param.jump.ALPDetailParam;
import com.alibaba.alibclinkpartner.param.jump.ALPURIParam;

public class ALPTBLinkPartnerSDK {
    private static String appKey;

    public static boolean init(Application application, String key) {
        appKey = key;
        return true;
    }

    public static boolean jumpDetail(Context context, ALPDetailParam param, ALPJumpFailedStrategy strategy) {
        return false;
    }

    public static boolean jumpURI(Context context, ALPURIParam param, ALPJumpFailedStrategy strategy) {
        return false;
    }
}
