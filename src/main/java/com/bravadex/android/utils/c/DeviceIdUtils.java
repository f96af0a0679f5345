/*
 * Returns the device's IMEI, preferring a copy stored in system settings under "bd_setting_i" and
 * otherwise reading TelephonyManager.getDeviceId. The value is then written back under that key.
 * DeviceIdResult.load does this work and records whether both settings calls succeeded, while
 * getIMEI returns only the string, which is never null. getImsi reads the subscriber id separately
 * and returns an empty string on any exception or missing service.
 */
package com.bravadex.android.utils.c;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.DebugConfig;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.SystemSettingsUtils;

public final class DeviceIdUtils {

    private static final String TAG = "DeviceId";
    private static final boolean DEBUG = DebugConfig.DEBUG;

    static final class DeviceIdResult {
        public final String IMEI;
        /**
         * False when either the settings read or the settings write threw.
         */
        public final boolean persisted;

        private DeviceIdResult(String IMEI, boolean persisted) {
            this.IMEI = IMEI;
            this.persisted = persisted;
        }

        private static String readDeviceId(Context context, String defaultValue) {
            String deviceId = null;
            try {
                TelephonyManager manager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    deviceId = manager.getDeviceId();
                }
            } catch (Exception e) {
                Log.e(TAG, "Read IMEI failed", e);
            }

            deviceId = sanitizeDeviceId(deviceId);

            // Both null and empty (including a value cleared by sanitizeDeviceId) fall back to
            // defaultValue.
            return TextUtils.isEmpty(deviceId) ? defaultValue : deviceId;
        }

        private static String sanitizeDeviceId(String deviceId) {
            // An id containing ':' is treated as empty, so "12:34" becomes "" and readDeviceId
            // returns its default.
            if (deviceId != null && deviceId.contains(":")) {
                return "";
            }
            return deviceId;
        }

        static DeviceIdResult load(Context context) {
            boolean persisted = true;
            String realIMEI = "";
            try {
                // 使用已经生成了的imei
                realIMEI = SystemSettingsUtils.getString(
                        context.getContentResolver(), "bd_setting_i");

                if (TextUtils.isEmpty(realIMEI)) {
                    realIMEI = readDeviceId(context, "");
                }

                // The value is written even when it was just read from settings, or when it is
                // empty; an empty stored value makes the next load read the telephony id again.
                SystemSettingsUtils.putString(context.getContentResolver(),
                        "bd_setting_i", realIMEI);
            } catch (Exception e) {
                persisted = false;
                Log.e(TAG, "SystemSettingsUtil.getString or putString failed", e);

                // If getString threw, realIMEI is still "" and the id is read directly; if only
                // putString threw, the value already obtained is kept.
                if (TextUtils.isEmpty(realIMEI)) {
                    realIMEI = readDeviceId(context, "");
                }
            }

            return new DeviceIdResult(realIMEI, persisted);
        }
    }

    public static String getIMEI(Context context) {
        return DeviceIdResult.load(context).IMEI;
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return ParseUtils.firstNotEmpty(telephonyManager.getSubscriberId(), "");
            }
        } catch (Exception e) {
            // ignore
        }

        return "";
    }
}
