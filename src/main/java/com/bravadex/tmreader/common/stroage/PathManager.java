/*
 * Singleton that resolves directory kinds into absolute paths and creates those directories on
 * disk. init must run first, because it stores the application context used for private kinds and
 * sets the default root to external storage. getDirPath first picks a root: the private files dir,
 * or a per-key custom root (falling back to the default) plus the work root. buildDirPath then
 * appends an optional user folder and the kind's path, creating each level.
 */
package com.bravadex.tmreader.common.stroage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.account.AccountHelper;

import java.io.File;

public class PathManager {
    private static volatile PathManager instance = null;

    private String mUserId;

    /**
     * 程序创建的文档根路径，默认初始值为外部存储路径
     */
    private String defaultRootPath;
    private Context mContext;
    /**
     * Per-key root overrides, keyed by PathSpec.getKey. A key with no entry falls back to
     * defaultRootPath.
     */
    private SparseArray<String> customRootPaths = new SparseArray<String>();

    /**
     * Double-checked locking; the volatile field stops other threads from seeing a partly built
     * instance.
     */
    public static PathManager getInstance() {

        if (instance == null) {
            synchronized (PathManager.class) {
                if (instance == null) {
                    instance = new PathManager();
                }
            }
        }
        return instance;
    }

    private PathManager() {

    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        initDefaultRootPath();
        LogUtils.debug("PathManager", "init--mDefaultRootPath=" + defaultRootPath);

    }

    /**
     * 初始化默认的根路径
     */
    private void initDefaultRootPath() {

        defaultRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    }

    /**
     * Example with default root R and user id u: USER_DATA gives R/tmreader/u/data and
     * LOGCAT_OUTPUT gives R/tmreader/logcat. With no user id, USER_DATA gives R/tmreader/data.
     * Private IDST_DOWNLOAD gives the files dir plus /idst.
     */
    public String getDirPath(PathSpec type) {
        return buildDirPath(type, getRootPath(type));
    }

    private String buildDirPath(PathSpec type, String rootPath) {
        String result = "";
        // An empty root returns an empty string without touching the disk.
        if (TextUtils.isEmpty(rootPath)) {
            return result;
        }
        // 工作目录
        if (!createDirs(rootPath)) {
            // 创建工作目录失败
            Log.e("PathManager", "create work directory: " + rootPath + " failed!");
        }

        // A user subfolder is used only when the current account has a user id and the type is a
        // user type. If that folder cannot be created, the result stays empty.
        mUserId = AccountHelper.getUserId();
        if (!TextUtils.isEmpty(mUserId) && type.isUser()) {
            // 用户目录
            String userDir = "/" + mUserId;

            if (!createDirs(rootPath + userDir)) {
                // 创建用户目录失败
                Log.e("PathManager", "create user directory: " + userDir + " failed!");
            } else {
                result = rootPath + userDir + type.getPath();
            }
        } else {
            result = rootPath + type.getPath();
        }

        // The final directory is created here as well. Failures at every level are only logged, so
        // callers still receive the path string.
        if (!createDirs(result)) {
            Log.e("PathManager", "create directory: " + result + " failed!");
        }
        return result;
    }

    private String getRootPath(PathSpec type) {
        String workroot = null;
        if (type.isPrivate()) {
            workroot = mContext.getFilesDir().getAbsolutePath();
        } else {
            String rootPath = customRootPaths.get(type.getKey(), defaultRootPath);
            workroot = rootPath + type.getWorkRootPath();
        }
        LogUtils.debug("PathManager", "getWorkRootPath--workroot=" + workroot);
        return workroot;
    }

    /**
     * Returns true when the directory already exists; otherwise returns the result of mkdirs,
     * which also creates missing parents.
     */
    private boolean createDirs(String path) {
        boolean result = true;
        File dir = new File(path);
        LogUtils.debug("PathManager", "createDirs---path=" + path);
        LogUtils.debug("PathManager", "createDirs---dir.exists()=" + dir.exists());
        if (!dir.exists()) {
            result = dir.mkdirs();
        } else {
            result = true;
        }

        return result;
    }

    public interface PathSpec {
        public int getKey();

        public String getPath();

        public boolean isUser();

        public boolean isPrivate();

        public String getWorkRootPath();
    }

}
