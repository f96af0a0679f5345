/*
 * Application base that, in onCreate, records the application context in a static field and
 * configures native library loading and security settings. It then stores itself as the static
 * instance and works out whether it runs in the app's main process. The static getters serve the
 * rest of the app: getAppContext throws until onCreate has set the context. getMainHandler lazily
 * builds a Handler on the main looper, which the activity base classes use for posting.
 */
package com.bravadex.tmreader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.multidex.MultiDexApplication;
import com.bravadex.android.security.LoaderConfig;
import com.bravadex.android.security.NativeLibLoader;
import com.bravadex.android.security.NativeLoader;
import com.bravadex.android.security.SecurityConfig;
import com.bravadex.android.utils.lib.LibraryUtils;
import com.melnetro.android.AppConfig;

import java.util.Collections;
import java.util.List;

public class BaseApplication extends MultiDexApplication {

    /**
     * Changed only through setCurrentActivity.
     */
    private Activity currentActivity = null;

    private static BaseApplication instance;
    private static Handler mainHandler;
    private static Context mAppContext;
    /**
     * Holds true until onCreate computes the real value.
     */
    private static boolean mainProcess = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context must be set before checkMainProcess, which reads it through getAppContext
        // and would throw otherwise.
        BaseApplication.setAppContext(getApplicationContext());
        initSecurity();
        instance = this;
        mainProcess = checkMainProcess();
    }

    private void initSecurity() {
        LoaderConfig loaderConfig = new LoaderConfig();
        // Native libraries requested through NativeLoader are loaded with
        // LibraryUtils.loadLibrary.
        loaderConfig.setLoader(new NativeLibLoader() {
            @Override
            public void load(String libName) {
                LibraryUtils.loadLibrary(libName);
            }
        });
        NativeLoader.init(loaderConfig, getApplicationContext());
        SecurityConfig.setAppContext(getApplicationContext());
        SecurityConfig.setDebug(AppConfig.DEBUG);
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        if (mAppContext == null) {
            throw new IllegalStateException("Your application must be extends BaseApplication class, do you forget it?");
        }
        return mAppContext;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        // Created on first use under the class lock and checked again inside it. Work posted to it
        // runs on the main thread.
        if (mainHandler == null) {
            synchronized (BaseApplication.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs immediately and synchronously; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static void setAppContext(Context appContext) {
        mAppContext = appContext;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    private boolean checkMainProcess() {
        boolean main;
        String processName = getCurProcessName(getAppContext());
        if (AppConfig.DEBUG) {
            Log.d("BaseApplication", "BaseApplication.onCreate(), process name = " + processName);
        }
        // A process name that cannot be found counts as the main process. Otherwise the name must
        // equal the application's declared process name, so a separate process declared for a
        // component is not main.
        if (processName == null || TextUtils.equals(processName, getApplicationInfo().processName)) {
            main = true;
        } else {
            main = false;
            if (AppConfig.DEBUG) {
                Log.d("BaseApplication", "BaseApplication.onCreate(), process { " + processName + " } is NOT main process");
            }
        }
        if (main && AppConfig.DEBUG) {
            Log.d("BaseApplication", "BaseApplication.onCreate(), process { " + processName + " } is main process");
        }
        return main;
    }

    /**
     * Looks up this process's pid among the running app processes. Returns null when the service
     * or the list is unavailable, or when no entry matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if (appProcessList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public List<AppServiceManager.AppService<?>> getStartupTasks() {
        // The default is an empty, unmodifiable list; subclasses supply their own tasks.
        return Collections.emptyList();
    }
}
