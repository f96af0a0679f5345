/*
 * Lists the device's supported ABIs in preference order and checks whether the first one is
 * armeabi-v7a or arm64-v8a. Lollipop and later read Build.SUPPORTED_ABIS; older platforms fall
 * back to CPU_ABI and, when set, CPU_ABI2.
 */
package com.bravadex.tmreader.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceUtil {
    /**
     * 获取CPU类型
     */
    @SuppressWarnings("deprecation")
    public static List<String> getSupportedAbis() {
        List<String> abis = new ArrayList<String>();
        // An empty SUPPORTED_ABIS array also takes the fallback path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            abis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            // CPU_ABI is added first on both fallback branches, so index 0 stays the primary ABI.
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                abis.add(Build.CPU_ABI);
                abis.add(Build.CPU_ABI2);
            } else {
                abis.add(Build.CPU_ABI);
            }
        }
        return abis;
    }

    /**
     * 判断首选abi是否为armeabi-v7a或arm64-v8a
     */
    public static boolean isArmV7OrV8() {
        List<String> abis = getSupportedAbis();
        if (abis != null && !abis.isEmpty()) {
            // 只判断首选abi
            String abi = abis.get(0);
            LogUtils.debug("DeviceUtil", "isSupportV7a--abi=" + abi);
            // Only the first entry counts: a device listing x86 first and arm64-v8a second returns
            // false.
            if ("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                return true;
            }
        }
        return false;
    }
}
