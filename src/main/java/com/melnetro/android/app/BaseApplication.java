/*
 * Application base that publishes the application context, a main-thread handler and its own
 * instance through static accessors. On creation it sets up the security libraries with a native
 * library loader. It then records whether the current process is the main one by comparing the
 * running process name with the manifest process name.
 */
package com.melnetro.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.multidex.MultiDexApplication;
import com.bravadex.android.security.NativeLibLoader;
import com.bravadex.android.security.Security;
import com.bravadex.android.security.SecurityConfig;
import com.bravadex.android.security.SecurityCrypto;
import com.bravadex.android.utils.common.AndroidUtil;
import com.melnetro.android.AppConfig;

import java.util.Collections;
import java.util.List;

public class BaseApplication extends MultiDexApplication {

    private static Context appContext = null;

    private static Handler mainHandler;

    private static BaseApplication instance;

    private static boolean mainProcess = true;

    private Activity currentActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before checkMainProcess, which reads the context through getAppContext and
        // would throw if it were still null.
        setAppContext(getApplicationContext());
        initSecurity();

        instance = this;
        mainProcess = checkMainProcess();
    }

    private void initSecurity() {
        SecurityConfig config = new SecurityConfig();
        // Native libraries requested by the security setup are loaded through
        // AndroidUtil.loadLibrary.
        config.setLibraryLoader(new NativeLibLoader() {
            @Override
            public void load(String libName) {
                AndroidUtil.loadLibrary(libName);
            }
        });

        Security.init(config, getApplicationContext());
        SecurityCrypto.init(getApplicationContext());
        SecurityCrypto.setDebug(AppConfig.DEBUG);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Throws until onCreate has stored the context, e.g. when called before application creation.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("Your application must be extends BaseApplication class, do you forget it?");
        }
        return appContext;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use and bound to the main looper; the second null check stops two threads
     * racing in from both creating a handler.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (BaseApplication.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to run later on it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static void setAppContext(Context context) {
        appContext = context;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * 检查当前运行的进程是否为主进程
     */
    private boolean checkMainProcess() {
        String current = getCurProcessName(getAppContext());
        if (AppConfig.DEBUG) {
            Log.d("BaseApplication", "BaseApplication.onCreate(), process name = " + current);
        }

        // When the process name cannot be found, the process is treated as the main one.
        if (current == null || TextUtils.equals(current, getApplicationInfo().processName)) {
            if (AppConfig.DEBUG) {
                Log.d("BaseApplication", "BaseApplication.onCreate(), process { " + current + " } is main process");
            }

            return true;
        } else {

            if (AppConfig.DEBUG) {
                Log.d("BaseApplication", "BaseApplication.onCreate(), process { " + current + " } is NOT main process");
            }

            return false;
        }
    }

    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's name by matching its pid among the running app processes, returning
        // null when none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 子类可重载，默认返回空列表
     */
    public List<AppTasks.Task<?>> getExtraTasks() {
        // Collections.emptyList is immutable, so callers must not add to the default result.
        return Collections.emptyList();
    }

}
