/*
 * Saves browser images into a picture directory on a background thread. download sends the URL as
 * message 1 to a HandlerThread created on first use, and its handler calls savePicture.
 * savePicture copies the image's disk-cache file (for web URLs) or the local file, and downloads
 * from the network when the copy yields nothing and a network is connected. On success it starts a
 * media scan of the directory, and in every case it posts a toast to the main thread. The
 * directory is fixed when the object is built and is recreated before each save if it is missing.
 */
package com.bravadex.tmreader.ui.image.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.security.DigestUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.util.HashSet;

public class ImageDownloader {

    private static final boolean DEBUG = AppConfig.DEBUG & true;

    private HandlerThread downloadThread = null;
    private DownloadHandler handler = null;
    private Context mAppContext = null;

    private String pictureDir;	// 图片保存路径
    /**
     * Upper-case suffixes that needsExtension compares with the text after the last dot of a file
     * name.
     */
    private HashSet<String> imageExtensions = new HashSet<String>(); // 图片后缀列表

    /**
     * 按照指定的图片保存路径
     */
    public ImageDownloader(Context context, File pictureDirectory) {
        mAppContext = context.getApplicationContext();
        // A null directory falls back to the default one; if that is also null, pictureDir stays
        // null and every later savePicture returns 0 without saving.
        if (pictureDirectory == null) {
            pictureDirectory = AppPaths.getPictureDirectory();
        }
        if (pictureDirectory != null) {
            this.pictureDir = pictureDirectory.getAbsolutePath();
            ensurePictureDir();
        }
        if (DEBUG) {
            Log.d("ImageDownloader", "Download image directory = "
                    + this.pictureDir);
        }

        imageExtensions.add("JPG");
        imageExtensions.add("JPEG");
        imageExtensions.add("GIF");
        imageExtensions.add("PNG");
        imageExtensions.add("BMP");
        imageExtensions.add("WBMP");
    }

    /**
     * 按照默认的路径保存图片
     */
    public ImageDownloader(Context context) {
        this(context, AppPaths.getPictureDirectory());
    }

    /*---------------------------------- 对外接口 --------------------------------------------*/

    /**
     * 下载图片
     *
     * @param url 图片地址
     */
    public void download(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The thread and handler are built once and then reused, so queued saves run one at a time
        // in the order they arrive.
        if (downloadThread == null) {
            String threadName = "Download_Picture_Thread";
            threadName = CommonUtils.addThreadPrefix(threadName);
            downloadThread = new HandlerThread(threadName);
            downloadThread.start();
            handler = new DownloadHandler(downloadThread.getLooper());
        }

        // The handler acts only on what == 1, and the URL travels in obj.
        handler.obtainMessage(1, url).sendToTarget();
    }

    /**
     * 下载图片
     */
    private synchronized long savePicture(String url) {
        // Returns the byte count from the copy step only; a save that succeeds through the network
        // fallback still returns 0.
        if (pictureDir == null) {
            if (DEBUG) {
                Log.d("ImageDownloader", "downloadPicture  mPictureDir is empty!");
            }
            return 0;
        }

        if (TextUtils.isEmpty(url)) {
            if (DEBUG) {
                Log.d("ImageDownloader", "downloadPicture  url is empty!");
            }
            return 0;
        }

        String directory = pictureDir;
        ensurePictureDir();

        // The name is the digest followed by the current millis. With digest "ab12" and millis 123
        // this gives "ab12123", which has no dot, so ".jpg" is added.
        String id = DigestUtils.md5Key(url);
        String name;
        if (TextUtils.isEmpty(id)) {
            // When the digest is empty the name is only the millis plus ".jpg".
            name = String.valueOf(System.currentTimeMillis()) + ".jpg";
        } else {
            name = id + String.valueOf(System.currentTimeMillis());
            if (needsExtension(name)) {
                // 如果没有有效的后缀，则加上jpg的后缀
                name = name + ".jpg";
            }
        }

        if (DEBUG) {
            Log.d("ImageDownloader", "downloadPicture  url = " + url + "    name = " + name);
        }

        long result = 0;
        File target = new File(directory, name);
        // A web URL is copied only from the image loader's disk cache, and a cache miss gives 0.
        if (UrlUtils.isWebUrl(url)) { // 网络图片，则尝试从缓存拷贝
            File cacheFile = ImageLoader.getInstance().getDiskCacheFile(url);
            boolean isCacheFileExists = cacheFile != null && cacheFile.exists();
            result = isCacheFileExists ? FileIoUtils.copyFile(cacheFile, target)
                    : 0;
        } else { // 本地图片，直接进行拷贝
            File file = new File(url);
            result = file.exists() ? FileIoUtils.copyFile(file, target) : 0;
        }

        boolean succeed = result > 0;
        // The network fallback reports success as a boolean from another ImageDownloader class and
        // leaves result unchanged.
        if (!succeed && NetworkUtils.isNetworkConnected()) {
            // 尝试从网络进行下载
            succeed = com.bravadex.tmreader.util.ImageDownloader.download(url, target);
        }

        if (succeed) {
            // The scan covers the whole directory, not just the new file.
            MediaScanUtils.scanFiles(mAppContext, directory, null, null);
        }

        final String message = succeed ? "已保存到 " + directory : "下载图片失败";

        // 提示用户下载状态
        BaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // savePicture runs on the download thread, so the toast is posted through the main
                // handler to show on the UI thread.
                Toast.makeText(mAppContext, message, Toast.LENGTH_SHORT).show();
            }
        });

        return result;
    }

    /**
     * When mkdirs fails, no error is raised here, and only a SecurityException is printed.
     */
    private void ensurePictureDir() {
        File file = new File(pictureDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built on the download thread's looper, so handleMessage and savePicture run off the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                String url = (String) msg.obj;
                savePicture(url);
            }
        }

    }

    /**
     * 是否需要加上后缀
     */
    private boolean needsExtension(String name) {
        // A null or empty name returns false. "a" (no dot) and "a.webp" return true, while "a.png"
        // gives "PNG", which is in the set, so it returns false.
        if (!TextUtils.isEmpty(name)) {
            int index = name.lastIndexOf(".");
            if (index < 0) {
                return true;
            }

            String ext = name.substring(index + 1).toUpperCase(); // 获得后缀，并且统一拼写
            if (!imageExtensions.contains(ext)) {
                return true;
            }
        }
        return false;
    }
}
