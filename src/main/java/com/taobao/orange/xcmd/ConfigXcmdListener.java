package com.taobao.orange.xcmd;

import android.text.TextUtils;

import com.taobao.orange.ConfigCenter;
import com.taobao.orange.OThreadPoolExecutorFactory;
import com.taobao.orange.util.AndroidUtil;
import com.taobao.orange.util.OLog;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.event.a_2;
import mtopsdk.mtop.event.b;

/**
 * 通过xcmd拉取索引
 */
public class ConfigXcmdListener implements IMTOPDataObject, b {
    private static final String TAG = "ConfigXcmdListener";
    private static final String XCMD_VALUE_SEPARATE = "&";

    @Override
    public void onEvent(final a_2 oXcmd) {
        if (oXcmd == null) {
            OLog.e(TAG, "oXcmd null");
            return;
        }
        OLog.i(TAG, null, "onEvent", oXcmd.getValue());
        // Parsing and the index update run on the executor, so this callback returns at once.
        OThreadPoolExecutorFactory.getScheduledExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidUtil.setThreadPriority();
                    String value = oXcmd.getValue();
                    XcmdInfo xcmdInfo = parseValue(value);

                    // Both cdn and resourceId are needed to build the URL. md5 may be missing and
                    // is then passed as null.
                    if (!TextUtils.isEmpty(xcmdInfo.cdn) && !TextUtils.isEmpty(xcmdInfo.resourceId)) {
                        String cdn = xcmdInfo.cdn;
                        String resourceId = xcmdInfo.resourceId;
                        ConfigCenter.getInstance().updateIndex("http://" + cdn + "/" + resourceId, xcmdInfo.md5);
                    }
                } catch (Throwable e) {
                    OLog.e(TAG, "onEvent", e);
                }
            }
        });
    }

    private XcmdInfo parseValue(String value) {
        if (TextUtils.isEmpty(value)) {
            OLog.e(TAG, "parseValue value null");
            return null;
        }
        // For example, "cdn=h&resourceId=r&md5=m" splits into three pieces, one per key.
        String[] strs = value.split(XCMD_VALUE_SEPARATE);
        XcmdInfo xcmdInfo = null;
        if (strs != null) {
            xcmdInfo = new XcmdInfo();
            String val;
            for (String str : strs) {
                if (str != null) {
                    // Keeps the text after the first '='. With no '=', indexOf gives -1 and the
                    // whole piece is kept. Keys are matched by prefix, and a repeated key
                    // overwrites the earlier value.
                    val = str.substring(str.indexOf("=") + 1);
                    if (str.startsWith(XcmdInfo.XCMD_KEY_CDN)) {
                        xcmdInfo.cdn = val;
                    } else if (str.startsWith(XcmdInfo.XCMD_KEY_MD5)) {
                        xcmdInfo.md5 = val;
                    } else if (str.startsWith(XcmdInfo.XCMD_KEY_RESOURCEID)) {
                        xcmdInfo.resourceId = val;
                    }
                }
            }
        }
        return xcmdInfo;
    }

    /**
     * Fields that are absent from the command value stay null.
     */
    static class XcmdInfo {
        public static final String XCMD_KEY_CDN = "cdn";
        public static final String XCMD_KEY_MD5 = "md5";
        public static final String XCMD_KEY_RESOURCEID = "resourceId";
        public String cdn;
        public String md5;
        public String resourceId;

        @Override
        public String toString() {
            return "cdn=" + cdn +
                    "resourceId=" + resourceId +
                    "md5=" + md5;
        }
    }
}
