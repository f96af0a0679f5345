/*
 * Loads secondary dex files at application start, with a slow first-run path for devices older
 * than Lollipop. The Application calls attachBaseContextOrReturn and onCreateOrReturn. Both return
 * true only in a process whose name, after the app's own process name, contains "multidex", and
 * that tells the caller to stop there. In the main process on a pre-Lollipop device, the slow path
 * runs when the saved APK identifier differs from the current one and this app's activity is at
 * the bottom of the top task. It creates a flag file, launches an installing activity and polls up
 * to 10 seconds for the flag to disappear, then calls MultiDex.install itself. The identifier is
 * saved after each successful install, which skips the slow path on later launches.
 */
package com.bravadex.android.multidex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 安装 Dex 的辅助类。
 *
 */
public final class MultiDexHelper {

    /**
     * Key under which the APK identifier of the last successful install is stored; a mismatch with
     * the current APK makes the pre-Lollipop slow path eligible.
     */
    private static final String SP_KEY_MULTIDEX_OPTED = "key_multidex_opted";
    private static final String SP_NAME = "multidex_sp";

    private static final String PROCESS_MULTIDEX = "multidex";

    /** 标志文件，判断 dex 还未 merge 完毕 */
    private static final String MULTIDEX_TEMP_FILE_NAME = ".multidex_temp_file";

    /**
     * Filled on the first getProcessName(Context) call and never refreshed, so the first result
     * holds for the life of the process.
     */
    private static String sProcessName;

    /**
     * 安装 Dex。
     * @param app
     * @return 如果不需要继续执行返回 true ，否则为 false
     */
    public static boolean attachBaseContextOrReturn(Context app) {
        // With multidex disabled nothing is installed and the caller continues normally.
        if (!MultiDexConfig.isMultiDexEnabled()) {
            return false;
        }

        // In the install process this method installs nothing and returns true, so the caller
        // skips the rest of its attach step.
        if (isDexInstallProcess(app)) {
            return true;
        }

        // Blocks for up to about 10 seconds only on the first launch of a new APK below Lollipop
        // and returns at once otherwise; installDex runs afterwards whether the wait ended because
        // the flag vanished or because it timed out.
        installDexIfNeeded(app);
        try {
            installDex(app);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed install exits the process with status 0 instead of continuing the
            // Application start.
            System.exit(0); // 安装 DEX 抛异常，异常退出。
        }
        return false;
    }

    /**
     * 如果是安装 Dex 的进程不需要往下走 application 的 onCreate 的过程。
     * @param app
     * @return 是否需要继续执行 Application 的 onCreate
     */
    public static boolean onCreateOrReturn(Context app) {
        if (!MultiDexConfig.isMultiDexEnabled()) {
            return false;
        }

        if (isDexInstallProcess(app)) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否正处在安装 DEX 的进程。
     * @param app
     * @return true 是安装 DEX 进程，false 正常进程
     */
    static boolean isDexInstallProcess(Context app) {
        String processName = getProcessName(app);

        // A substring match on the part after the application's process name, so the main process
        // never counts. An empty name never matches.
        String appProcessName = app.getApplicationInfo().processName;
        // Example: with an app process name of com.example.app and a current name of
        // com.example.app:multidex, only the suffix :multidex is tested, it contains the marker,
        // and the result is true.
        if (appProcessName != null && processName.startsWith(appProcessName)) {
            processName = processName.substring(appProcessName.length());
        }
        return processName.contains(PROCESS_MULTIDEX);
    }

    /**
     * 安装 Dex。
     * @param app
     */
    private static void installDex(Context app) {
        MultiDex.install(app);
        // Saved only after MultiDex.install returns, so an install that throws leaves the old
        // identifier and the slow path is tried again on the next launch.
        setDexOpted(app);
    }

    /**
     * 执行安装 DEX 进程。
     * @param app
     */
    private static void installDexIfNeeded(Context app) {

        // Because && short-circuits, the stored identifier is checked first, and on Lollipop and
        // above nothing in this block runs.
        if (!hasDexOpted(app) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // 前提条件条件
            // The slow path runs only when the most recent task's bottom activity belongs to this
            // package.
            if (!checkPipeline(app)) {
                return;
            }

            String processName = getProcessName(app);
            String appPkgName = app.getApplicationInfo().processName;
            // Only the main process waits; an empty or any other process name returns here.
            if (!TextUtils.equals(processName, appPkgName)) {
                return;
            }

            if (MultiDexConfig.DEBUG) {
                Log.d("MultiDexInstall", "    MultiDexHelper.installDexIfNeeded() begin ====");
            }

            try {
                // If creating the flag throws, the catch below logs it and no activity is started
                // or waited for.
                createMultiDexTempFile(app);

                startInstallDexProcess(app);

                long st = System.currentTimeMillis();
                // 等待安装进程删除标志文件，最多 10 秒
                while (System.currentTimeMillis() - st < 10 * 1000) {
                    if (MultiDexConfig.DEBUG) {
                        Log.d("MultiDexInstall", "    MultiDexHelper.installDexIfNeeded() dex installing...");
                    }

                    if (!existMultiDexTempFile(app)) {
                        break;
                    }

                    sleep(50);
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (MultiDexConfig.DEBUG) {
                    Log.w("MultiDexInstall", "    MultiDexHelper.installDexIfNeeded() exception, msg = " + e.getMessage());
                }
            } finally {
                if (MultiDexConfig.DEBUG) {
                    Log.d("MultiDexInstall", "    MultiDexHelper.installDexIfNeeded() end ======");
                }
            }

        }

    }

    private static void setDexOpted(Context app) {
        SharedPreferences sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long curApkId = getApkIdentifier(app);
        sp.edit().putLong(SP_KEY_MULTIDEX_OPTED, curApkId).apply();
    }

    private static boolean hasDexOpted(Context app) {
        SharedPreferences sp = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        long curApkId = getApkIdentifier(app);
        // When nothing has been saved, -1000 is returned, which matches no identifier unless
        // getApkIdentifier itself yields -1000, so a fresh install is treated as not yet
        // installed.
        long lastApkId = sp.getLong(SP_KEY_MULTIDEX_OPTED, -1000);

        boolean res = (curApkId == lastApkId);
        if (MultiDexConfig.DEBUG) {
            Log.d("MultiDexInstall", "    MultiDexHelper.hasDexOpted() = " + res + ",  lastApkId = " + lastApkId
                    + ", curApkId = " + curApkId);
        }

        return res;
    }

    /**
     * 启动安装 Dex 的进程。
     * @param context
     */
    private static void startInstallDexProcess(Context context) {
        // A configured activity class takes precedence; DexInstallActivity is used only when none
        // is configured.
        Class<?> installingActivityClass = MultiDexConfig.getDexInstallingActivity();
        if (installingActivityClass == null) {
            installingActivityClass = DexInstallActivity.class;
        }
        Intent intent = new Intent(context, installingActivityClass);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (MultiDexConfig.DEBUG) {
            Log.d("MultiDexInstall", "    MultiDexHelper.startInstallDexProcess(), start the install dex activity.");
        }
    }

    static void deleteMultiDexTempFile(Context app) {
        try {
            File multiDexTempFile = getMultiDexTempFile(app);
            // A missing file is skipped; any failure is printed and swallowed, so callers never
            // see an exception.
            if (multiDexTempFile.exists()) {
                multiDexTempFile.delete();
                if (MultiDexConfig.DEBUG) {
                    Log.d("MultiDexInstall", "    MultiDexHelper.deleteMultiDexTempFile(), delete the temp file, file = "
                            + multiDexTempFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createMultiDexTempFile(Context app) throws IOException {
        try {
            File multiDexTempFile = getMultiDexTempFile(app);
            // A stale flag from an earlier run is removed first so createNewFile creates it
            // afresh; a false result from createNewFile is only logged.
            if (multiDexTempFile.exists()) { // 先删除原先的
                multiDexTempFile.delete();
            }
            boolean createResult = multiDexTempFile.createNewFile();
            if (MultiDexConfig.DEBUG) {
                Log.d("MultiDexInstall", "    MultiDexHelper.createMultiDexTempFile(), create the temp file, succeed = " + createResult
                        + ", file = "
                        + multiDexTempFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static boolean existMultiDexTempFile(Context app) {
        File multiDexTempFile = getMultiDexTempFile(app);
        return multiDexTempFile.exists();
    }

    private static File getMultiDexTempFile(Context app) {
        File localDir = app.getFilesDir();
        // The files directory is created if missing so the flag file can be made inside it.
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        File multiDexTempFile = new File(localDir, MULTIDEX_TEMP_FILE_NAME);
        return multiDexTempFile;
    }

    /** 由 APK 的修改时间和 CRC 计算标识，用于区分版本。 */
    private static long getApkIdentifier(Context context) {
        long timeStamp;
        long crc;
        try {
            ApplicationInfo applicationInfo = getApplicationInfo(context);
            if (applicationInfo == null) {
                // Looks like running on a test Context, so just return without the error.
                return -1;
            }
            File sourceApk = new File(applicationInfo.sourceDir);

            timeStamp = getTimeStamp(sourceApk);
            crc = MultiDexZipUtils.getZipCrc(sourceApk);
        } catch (Exception e) {
            return -1;
        }
        // The sum of modification time and zip CRC normally changes when the APK is replaced; the
        // long sum wraps on overflow, and any exception or missing ApplicationInfo yields -1.
        return timeStamp + crc;
    }

    /**
     * Get the ApplicationInfo for the given context.
     */
    private static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm;
        String packageName;
        try {
            pm = context.getPackageManager();
            packageName = context.getPackageName();
        } catch (RuntimeException e) {
            // Ignore those exceptions so that we don't break tests relying on Context like
            // a android.test.mock.MockContext or a android.content.ContextWrapper with a
            // null base Context.
            return null;
        }
        if (pm == null || packageName == null) {
            // This is most likely a mock context, so just return without the information.
            return null;
        }
        // A NameNotFoundException thrown here reaches getApkIdentifier, which turns it into -1.
        return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
    }

    /**
     * Get the time stamp of the given path.
     *
     */
    private static long getTimeStamp(File path) {
        long stamp = path.lastModified();
        // A lastModified of -1 is reported as -2; any other value, including 0 for a missing file,
        // passes through unchanged.
        return stamp == -1 ? stamp - 1 : stamp;
    }

    private static void sleep(long millis) {
        try {
            // An interrupt is printed and swallowed, ending this sleep early; the polling loop
            // keeps going until its deadline.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static boolean checkPipeline(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the most recent task is requested; installDexIfNeeded reaches this call only below
        // Lollipop.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks == null || runningTasks.isEmpty()) {
            return false;
        }

        ActivityManager.RunningTaskInfo info = runningTasks.get(0);
        ComponentName curActivity = info.baseActivity;
        if (MultiDexConfig.DEBUG) {
            Log.d("MultiDexInstall", "    MultiDexHelper.checkPipeline(), baseActivity = " + curActivity);
            Log.d("MultiDexInstall", "    MultiDexHelper.checkPipeline(), current pkg name = " + context.getPackageName());
        }

        if (null == curActivity) {
            return false;
        } else {
            // 判断任务栈底部 activity 是否属于本应用。
            String prePkgName = curActivity.getPackageName();
            String appPkgName = context.getPackageName();
            if (TextUtils.equals(appPkgName, prePkgName)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns process name.
     *
     * @param context the context
     * @return name of the current process
     */
    private static String getProcessName(Context context) {
        if (sProcessName == null) {
            // The /proc read and the ActivityManager fallback are each tried once, and an empty
            // result is cached too.
            sProcessName = getProcessName(context, android.os.Process.myPid());
        }
        return sProcessName;
    }

    private static String getProcessName(Context context, int pid) {
        // Try use /proc/pid/cmdline.
        BufferedReader cmdlineReader = null;
        try {
            File cmdlineFile = new File("/proc/" + pid + "/cmdline");
            cmdlineReader = new BufferedReader(new FileReader(cmdlineFile), 64);
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content and trim strips the trailing NUL characters; a null from an empty file
            // raises a NullPointerException, caught below, which falls through to the fallback.
            return cmdlineReader.readLine().trim();
        } catch (Exception e) {
            Log.w("MultiDexInstall", e);
        } finally {
            closeSafely(cmdlineReader);
        }

        // Fallback using ActivityManager.
        String result = getProcessNameByService(context, pid);
        // Never returns null, so callers can use startsWith and contains on the result without a
        // check.
        return (result == null) ? "" : result;
    }

    /**
     * Closes a closeable ignoring exceptions.
     *
     * @param closeable the object to close
     */
    private static void closeSafely(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getProcessNameByService(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // Returns the name of the first entry whose pid matches, or an empty string if none does.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : infos) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }
        return "";
    }
}
