/*
 * Holds the user's portrait bitmap in a lazily created singleton and loads it for a given URL.
 * loadPortrait runs four tasks in order. A worker reads the cached file named by the URL's MD5 key
 * in the app files directory, and the UI thread reports what is in memory. A worker then downloads
 * the image, at most once until the flag is cleared, and saves it to that file, and the UI thread
 * reports the download when it should be shown. The callback can therefore fire twice, the first
 * time possibly with null.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.security.DigestUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ImageUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.util.BitmapUtils;
import com.melnetro.android.AppConfig;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 头像管理器。负责获取头像的bitmap对象。
 */
public class PortraitManager {

    /** Debug日志TAG */
    private static final String TAG = "PortraitManager";

    /** Debug开关 */
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static PortraitManager instance = null;

    private Context mContext;

    // 用户头像的Bitmap对象
    private Bitmap portrait;

    /**
     * Limits network fetches to one per instance until reset(), a forced refresh or a new URL
     * clears it.
     */
    private boolean loadingFromNetwork;

    // 最近一次加载的头像地址
    private String lastPortraitUrl;

    private PortraitManager() {
        mContext = MelneTroApplication.getAppContext();
        loadingFromNetwork = false;
    }

    /**
     * 获取PortraitManager对象
     *
     */
    public static PortraitManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (PortraitManager.class) {
                if (instance == null) {
                    instance = new PortraitManager();
                }
            }
        }
        return instance;
    }

    /**
     * <p>
     * 释放PortraitManager对象及其持有的头像。
     * </p>
     *
     */
    public static void release() {
        // After release, the next getInstance builds a fresh manager with the download flag
        // cleared and no last URL.
        if (instance != null) {
            instance.portrait = null;
            instance = null;
        }
    }

    /**
     * 获取头像对应的bitmap对象
     *
     * @return
     *          头像对应的bitmap对象。
     */
    public Bitmap getPortrait() {
        return portrait;
    }

    /**
     * 头像获取完成的回调
     */
    public interface PortraitCallback {

        /**
         * 头像获取完成。
         *
         * @param portrait
         *          已经获取到的头像。
         */
        public void onPortraitLoaded(Bitmap portrait);
    }

    /**
     * <p>
     * 加载并显示头像。
     * 指定refreshPortrait为true时，会重新从网络加载最新的头像。
     * </p>
     *
     * @param portraitUrl
     *          头像地址。
     * @param callback
     *          回调。在头像获取完成时回调。
     * @param refreshPortrait
     *          是否强制刷新头像。
     */
    public void loadPortrait(final String portraitUrl, final PortraitCallback callback, final boolean refreshPortrait) {
        // An empty URL returns without any callback.
        if (TextUtils.isEmpty(portraitUrl)) {
            return;
        }

        // The file name depends only on the URL, so each portrait URL has its own cache file.
        final String fileName = DigestUtils.md5Key(portraitUrl);
        final File portraitFile = new File(mContext.getFilesDir(), fileName);

        // 如果是强制刷新头像，重置从网络加载头像的标志
        if (refreshPortrait) {
            loadingFromNetwork = false;
        }
        // 头像地址变化时，丢弃旧头像并允许重新从网络加载
        if (!portraitUrl.equals(lastPortraitUrl)) {
            lastPortraitUrl = portraitUrl;
            loadingFromNetwork = false;
            // Clearing the bitmap stops the previous URL's image from being reported for the new
            // one.
            portrait = null;
        }

        TaskManager taskManager = new TaskManager("Fetch_Portrait_Task_Manager");
        taskManager.next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object lastResult) {

                // 如果头像文件存在，将头像文件中的数据整成Bitmap对象
                if (portraitFile.exists()) {
                    // A decode failure gives null and overwrites any bitmap held in memory.
                    Bitmap bitmap = loadBitmapFromFile(portraitFile.getAbsolutePath());
                    portrait = bitmap;
                }
                return lastResult;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public Object onExecute(TaskManager tm, Object lastResult) {
                // This is null when no file exists and nothing was loaded before, so callbacks
                // must accept null.
                Bitmap portraitBitmap = portrait;
                if (callback != null) {
                    callback.onPortraitLoaded(portraitBitmap);
                }
                return lastResult;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object lastResult) {
                Bitmap portraitBitmap = null;
                // The flag is set before the download, so later calls skip the network even if
                // this download fails. This lasts until a refresh, a new URL or reset clears it.
                if (!loadingFromNetwork && NetworkUtils.isNetworkConnected()) {
                    loadingFromNetwork = true;

                    if (DEBUG) {
                        Log.d(TAG, "UserLoginInfo#loadPortraitByUrl   load image from network, url = " + portraitUrl);
                    }

                    Bitmap netBitmap = fetchBitmapFromNet(portraitUrl);
                    // Without a forced refresh, a download is shown only if nothing was loaded
                    // from the file. For example, if the file exists and refreshPortrait is false,
                    // the callback gets the file bitmap once and the download only overwrites the
                    // file.
                    if (portrait == null || refreshPortrait) {
                        portraitBitmap = netBitmap;
                    }

                    if (netBitmap != null) {
                        long startTime = System.currentTimeMillis();
                        ImageUtils.saveBitmapToFile(netBitmap, portraitFile);
                        long endTime = System.currentTimeMillis();
                        if (DEBUG) {
                            Log.d(TAG, "save image to file time = " + (endTime - startTime));
                        }
                        if (refreshPortrait) {
                            // Only a forced refresh replaces the in-memory bitmap with the
                            // downloaded one.
                            portrait = netBitmap;
                        }
                    }
                }

                return portraitBitmap;
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager tm, Object lastResult) {
                Bitmap portraitBitmap = (Bitmap) lastResult;
                // A null result, from a skipped or failed download or a suppressed one, produces
                // no second callback.
                if (callback != null && portraitBitmap != null) {
                    callback.onPortraitLoaded(portraitBitmap);
                }
                return null;
            }
        }).execute();
    }

    /**
     * <p>
     * 重置PortraitManager中持有的资源。
     * </p>
     */
    public void reset() {
        // Allows the next loadPortrait to download again and forgets the bitmap, but keeps
        // lastPortraitUrl.
        loadingFromNetwork = false;
        portrait = null;
    }

    /**
     * 从网络获取对应url的头像bitmap对象
     *
     * @param url
     *          拉取头像的url
     * @return
     *          bitmap对象
     */
    private static Bitmap fetchBitmapFromNet(final String url) {
        long startTime = System.currentTimeMillis();

        Bitmap bitmap = BitmapUtils.loadBitmap(url);

        long endTime = System.currentTimeMillis();

        if (DEBUG) {
            Log.d(TAG, "getBitmapFromNet    fetch image from network and decode bitmap total time = " + (endTime - startTime));
        }

        return bitmap;
    }

    /**
     * 如果头像已经存在本地，从本地的头像文件中获取头像对应的bitmap对象。
     *
     * @param filePath
     *          头像文件的路径。
     * @return
     *          bitmap对象
     */
    private Bitmap loadBitmapFromFile(final String filePath) {
        Bitmap ret = null;
        FileInputStream fis = null;
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);

                fis = new FileInputStream(file);
                // Decoding with no options loads the image at full size. Any exception or
                // OutOfMemoryError returns null, and the stream is still closed in finally.
                ret = BitmapFactory.decodeStream(fis, null, null);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeSafely(fis);
        }
        return ret;
    }
}
