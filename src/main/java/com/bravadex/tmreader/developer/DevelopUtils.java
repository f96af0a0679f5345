/*
 * Static helpers for the developer tools. They gate and handle the debug text command, switch
 * debug mode in both AppConfig and DevelopConfig, and copy the app data directory to a backup
 * folder. They also show a delayed toast outside the online environment and report memory as JSON
 * strings or a short text line. The only state kept here is debugEnabled; while AppConfig.DEBUG is
 * false, setDebugEnabled(true) must run before handleDebugCommand accepts anything.
 */
package com.bravadex.tmreader.developer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.developer.R;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.common.api.ApiHelper;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开发者工具类。
 */
public final class DevelopUtils {


    /**
     * When false, handleDebugCommand rejects all input unless AppConfig.DEBUG is true.
     */
    private static boolean debugEnabled = false;

    /**
     * 设置调试是否可用。
     *
     * @param enabled 开启为true。
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * 判断是否debug
     */
    public static boolean isDebugMode() {
        // True if either the global flag or the stored DevelopConfig setting is on, so clearing
        // only one of them leaves debug mode on.
        return AppConfig.DEBUG || DevelopConfig.getInstance().isDebug();
    }

    /**
     * 设置debug
     */
    static void setDebugMode(boolean debug) {
        // Both flags are written so that isDebugMode and direct readers of AppConfig.DEBUG agree.
        AppConfig.DEBUG = debug;
        DevelopConfig.getInstance().setDebug(debug);
    }

    /**
     * 设置日志记录路径。
     */
    public static void setLogPath(String path) {
        LogcatRecorder.getInstance().setPath(path);
    }

    /**
     * 处理Debug相关指令。
     *
     * <p>支持指令：
     * <ul><li>setting://debug - 打开调试模式并显示调试工具</li></ul>
     *
     * @param context 上下文。
     * @param tip     输入的指令。
     * @return 如果指令已经处理，返回true；否则返回false。
     */
    public static boolean handleDebugCommand(Context context, CharSequence tip) {
        // Commands are refused unless a caller enabled them or the app already runs with
        // AppConfig.DEBUG.
        if (!debugEnabled && !AppConfig.DEBUG) {
            return false;
        }

        // TextUtils.equals compares by content, so any CharSequence with this exact text matches.
        // A null tip never equals the literal and falls through to false.
        if (TextUtils.equals("setting://debug", tip)) {
            setDebugMode(true);
            DevelopMainActivity.start(context);
            return true;
        }

        return false;
    }

    /**
     * 备份应用数据。
     *
     * @param context 当前上下文。
     * @return 返回是否备份成功。
     */
    public static boolean backupAppData(Context context) {
        if (!AppPaths.isExternalStorageWritable()) {
            return false;
        }

        String dataDir = context.getApplicationInfo().dataDir;
        File src = new File(dataDir);
        File dst = new File(AppPaths.getDataBackupDir(context), "data");

        try {
            // The old copy is removed first so that files deleted from the data directory do not
            // remain in the backup.
            FileIoUtils.deleteDir(dst);

            FileIoUtils.copyFileOrDir(src, dst);
        } catch (Throwable tr) {
            tr.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 显示非线上环境提示。
     */
    public static void showNonOnlineTips() {
        // Nothing is shown only when the environment is exactly "Online"; any other value,
        // including null, shows the tip.
        if ("Online".equals(ApiHelper.getInstance().getEnvironment())) {
            return;
        }

        // Posting to the main handler with a 500 ms delay lets this run from any thread, while the
        // toast itself appears on the main thread.
        BaseApplication.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ToastHelper.show(R.string.non_online_env_tips);
            }
        }, 500);
    }

    /**
     * 获取内存信息。
     *
     * @param context 用于获取内存信息（进程级别）。
     * @param params  输入数据Map。
     * @return 返回包含内存信息的Map。
     */
    public static Map<String, String> collectMemoryInfo(Context context, Map<String, String> params) {
        try {
            // A null map is replaced by a LinkedHashMap, which keeps insertion order; a map passed
            // in is filled in place and returned.
            if (null == params) {
                params = new LinkedHashMap<String, String>();
            }

            // Falls back to the application-wide context when none is given. If that is also null,
            // the system memory entry and the memory class values are skipped.
            Context appContext = (null != context ? context.getApplicationContext() : BaseApplication.getAppContext());

            // 获取各种分配的内存大小。
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);

            // Stays null without a context, and that later decides whether the memory class values
            // are added.
            ActivityManager activityManager = null;
            if (null != appContext) {
                JSONObject sysMemJson = new JSONObject();

                ActivityManager.MemoryInfo sysMemoryInfo = new ActivityManager.MemoryInfo();
                activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(sysMemoryInfo);

                sysMemJson.put("availMem", sysMemoryInfo.availMem);
                sysMemJson.put("lowMemory", sysMemoryInfo.lowMemory);
                sysMemJson.put("threshold", sysMemoryInfo.threshold);
                // totalMem is only available from API 16 (JELLY_BEAN), so older devices report
                // just the other three fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sysMemJson.put("totalMem", sysMemoryInfo.totalMem);
                }

                // The map holds strings, so each group of figures is serialized into a single JSON
                // text value.
                params.put("sys_memory_info", sysMemJson.toString());
            }

            JSONObject memInfoJson = new JSONObject();

            memInfoJson.put("native_heap_size", Debug.getNativeHeapSize());
            memInfoJson.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize());
            memInfoJson.put("native_heap_free_size", Debug.getNativeHeapFreeSize());

            Runtime r = Runtime.getRuntime();
            // Runtime and Debug heap values are byte counts, while the memory class values below
            // are in megabytes.
            memInfoJson.put("max_memory", r.maxMemory());
            memInfoJson.put("free_memory", r.freeMemory());
            memInfoJson.put("total_memory", r.totalMemory());

            if (null != activityManager) {
                memInfoJson.put("memory_class", activityManager.getMemoryClass());
                memInfoJson.put("large_memory_class", activityManager.getLargeMemoryClass());
            }

            // 返回内存信息。
            params.put("app_memory_info", memInfoJson.toString());
        } catch (Throwable tr) {
            // Errors are swallowed, and the map is still returned with any keys added before the
            // failure.
            if (AppConfig.DEBUG) {
                LogUtils.warn("DevelopUtils", "get memory info exception: " + Log.getStackTraceString(tr));
            }
        }

        return params;
    }


    /**
     * 获取应用当前内存占用信息
     *
     * @return "【used】xxxM【free】xxxM" 形式的字符串
     */
    public static String getMemoryUsageText() {

        try {
            StringBuilder builder = new StringBuilder();

            Runtime runtime = Runtime.getRuntime();
            // Bytes are divided by 1 << 20 = 1048576 to get megabytes; for example, 52428800 bytes
            // gives 50.0.
            float total = (float) (runtime.totalMemory() * 1.0 / (1 << 20));// 1 << 20 表示 1024 * 1024
            float free = (float) (runtime.freeMemory() * 1.0 / (1 << 20));
            float used = total - free;

            // Math.round(x * 100) / 100f keeps two decimals: 12.3456 becomes 1235 / 100f = 12.35,
            // giving text such as 【used】12.35M【free】3.5M.
            builder.append("【used】")
                    .append(Math.round(used * 100) / 100f)
                    .append("M")
                    .append("【free】")
                    .append(Math.round(free * 100) / 100f)
                    .append("M");

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is returned only when building the text threw.
        return "";
    }
}
