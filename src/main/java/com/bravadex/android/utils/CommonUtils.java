/*
 * Collects Android helpers: soft-keyboard show and hide, thread naming, stream and asset reading,
 * file copying, main-thread dispatch through AppContextHolder's Handler, dp conversion via
 * DisplayUtils, status-bar height and free-space checks. The stream helpers close the stream they
 * are given, so callers must not reuse it afterwards. runOnUiThread and postDelayed need
 * AppContextHolder.setMainHandler to have been called first.
 */
package com.bravadex.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

@SuppressLint("InlinedApi")
public final class CommonUtils {

    private static final boolean DEBUG = DebugConfig.DEBUG;

    /**
     * One Random shared by every caller of getRandom().
     */
    private static final Random random = new Random();

    public static Random getRandom() {
        return random;
    }

    /**
     * Returns false when either argument is null or the service is unavailable; otherwise returns
     * the result of hideSoftInputFromWindow, which uses the view's window token.
     */
    public static boolean hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 触发输入法
     */
    public static boolean showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
            return imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
        return false;
    }

    /**
     * Rejects null or empty names with a RuntimeException; the returned thread is not started.
     */
    public static Thread newThread(Runnable r, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new RuntimeException("thread name should not be empty");
        }
        return new Thread(r, addThreadPrefix(name));
    }

    /**
     * Example: "io" becomes "THREAD_io", while "THREAD_io" and null come back unchanged, so the
     * prefix is never doubled.
     */
    public static String addThreadPrefix(String threadName) {
        final String prefix = "THREAD_";
        if (threadName != null && !threadName.startsWith(prefix)) {
            return prefix + threadName;
        }
        return threadName;
    }

    /**
     * Same rule as addThreadPrefix with a fixed package prefix: a name already starting with it,
     * or null, is returned as is.
     */
    public static String addPackagePrefix(String className) {
        final String prefix = "com.melnetro.";
        if (className != null && !className.startsWith(prefix)) {
            return prefix + className;
        }
        return className;
    }

    /**
     * Close a closeable object and print any exception thrown.
     */
    public static void closeSafely(Closeable c) {
        // Any exception from close is printed and swallowed, so this can sit in a finally block
        // without replacing the original error.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public static String readString(InputStream in) {
        return readString(in, "UTF-8");
    }

    /**
     * readLine strips line terminators and they are not re-added, so "a\nb" yields "ab". Read
     * errors are printed and whatever was read so far is returned; null input returns null. The
     * input stream is closed in finally, even on error.
     */
    public static String readString(InputStream in, String encode) {
        if (in == null) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in, encode), 8 * 1024);
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                sb.append(tmp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSafely(in);
        }

        return sb.toString();
    }

    public static boolean copyToFile(InputStream in, File dsfile) {
        if (in == null || dsfile == null) {
            return false;
        }
        boolean result = false;
        // Creates missing parent directories and deletes an existing target first; those results
        // are overwritten later, so the return value only reflects whether the copy reached flush.
        File parent = dsfile.getParentFile();
        if (!parent.exists()) {
            result = parent.mkdirs();
        }
        if (dsfile.exists()) {
            result = dsfile.delete();
        }
        FileOutputStream out = null;
        try {
            // Copies in 8 KiB chunks until read returns -1; both streams are closed in finally,
            // including the caller's input.
            out = new FileOutputStream(dsfile);
            byte[] buffer = new byte[8 * 1024];
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            closeSafely(out);
            closeSafely(in);
        }
        return result;
    }

    /**
     * 转换dp到px
     */
    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    /**
     * 在主thread上跑一个runnable
     * <p>
     * 判断调用的时候，如果当前Thread是主Thread，则直接调用run方法。否则就post
     * 到MainThread
     */
    public static void runOnUiThread(Runnable runnable) {
        // Compares threads rather than loopers; on the main thread the runnable runs synchronously
        // before this method returns, otherwise it is queued.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            AppContextHolder.getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 延迟大于0时，延迟post到MainThread；否则同runOnUiThread
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // A zero or negative delay falls through to runOnUiThread, so on the main thread the
        // runnable runs immediately rather than after queued messages.
        if (delayMillis > 0) {
            AppContextHolder.getMainHandler().postDelayed(runnable,
                    delayMillis);
        } else {
            runOnUiThread(runnable);
        }
    }

    /**
     * Posts to the main thread after the delay; a delay of zero or less behaves as runOnUiThread.
     */
    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    /**
     * 浮点值相等判断
     */
    public static boolean floatEquals(float a, float b) {
        // Uses a fixed absolute tolerance of 1e-7 rather than one scaled to the operands, so for
        // magnitudes of 1 or more it acts as an exact comparison.
        return Math.abs(a - b) < 0.0000001;
    }

    /**
     * 当前时间，秒数
     */
    public static long currentTimeSeconds() {
        // Integer division truncates, so 1999 ms reads as 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        final Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name; only when it is missing
        // does it fall back to 25 dp, or 24 dp on Marshmallow and later, converted to pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            int dip = 25;
            if (SdkVersions.isMarshmallowOrLater()) {
                dip = 24;
            }
            statusBarHeight = CommonUtils.dip2px(context, dip);
        }
        return statusBarHeight;
    }

    /**
     * 读取 asset 中的某个文件封装成字符串
     */
    public static String readAssetAsString(Context context, String fileName) {
        // Returns null when the asset cannot be opened; lines are joined without separators as in
        // readString.
        String result = null;
        final AssetManager am = context.getAssets();
        InputStream is;
        try {
            is = am.open(fileName);
            result = readString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检查是否拥有指定大小的存储空间
     * @return if there is enough space available to store the data
     */
    public static boolean hasEnoughStorage(long requiredBytes) {
        // Subtracts four blocks from the free count before multiplying and needs strictly more
        // bytes than requested; e.g. 4096-byte blocks with 1000 free give 996 × 4096 = 4,079,616
        // bytes. Returns false when the directory is null.
        File externalFile = Environment.getExternalStorageDirectory();
        if (externalFile != null) {
            StatFs stat = new StatFs(externalFile.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks() - 4;
            if (availableBlocks * blockSize > requiredBytes) {
                return true;
            }
        }
        return false;
    }
}
