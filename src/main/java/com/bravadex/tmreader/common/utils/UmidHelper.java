/*
 * Caches a device security token in a static field and fills it on demand through the device
 * security SDK. getUmid calls ensureUmid, which returns at once for a valid token and otherwise
 * initializes, inline off the main thread or in a background task when called on it. On the main
 * thread getUmid therefore returns the current value, possibly empty, without waiting for the
 * task.
 */
package com.bravadex.tmreader.common.utils;

import android.os.Looper;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.bravadex.android.network.log.LogUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.taobao.dp.DeviceSecuritySDK;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

/**
 * Umid获取工具类
 *
 */
public class UmidHelper {
    private static String umidToken = "";

    public static void ensureUmid() {
        if (isValid()) {
            return;
        }

        if (Looper.getMainLooper() == Looper.myLooper()) {
            initUmidAsync();
        } else {
            initUmid();
        }
    }

    private static void initUmidAsync() {
        // 这里用了一个异步任务去初始化
        new TaskManager().addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object res) {
                initUmid();
                return null;
            }
        }).execute();
    }

    /**
     * synchronized serializes overlapping initializations, such as several main-thread calls that
     * each start a task before the first one finishes.
     */
    private static synchronized void initUmid() {
        try {
            String appkey = DataProviderFactory.getDataProvider().getAppkey();
            if (SecurityGuardManager.getInstance(BaseApplication.getAppContext()) != null) {
                DeviceSecuritySDK api = DeviceSecuritySDK.getInstance(BaseApplication.getAppContext());
                api.initSync(appkey, 0, null);
                // Set only when the security manager instance is not null; on any exception the
                // earlier token is kept.
                umidToken = api.getSecurityToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppConfig.DEBUG) {
            LogUtils.error("umid", "umid : " + umidToken);
        }
    }

    public static String getUmid() {
        ensureUmid();
        return umidToken;
    }

    public static boolean isValid() {
        // Valid means non-empty, not equal to the literal below and exactly 32 characters long;
        // any other value makes the next getUmid initialize again.
        return !TextUtils.isEmpty(umidToken)
                && !TextUtils.equals("000000000000000000000000", umidToken)
                && umidToken.length() == 32;
    }
}
