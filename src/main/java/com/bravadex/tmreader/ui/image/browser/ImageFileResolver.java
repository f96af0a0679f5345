/*
 * Finds a local file for an image URL. A non-web path that exists on disk is returned as it is;
 * otherwise the image loader's disk-cache file for the URL is returned if it exists, or null if it
 * does not. hasCachedFile only tests that result for null.
 */
package com.bravadex.tmreader.ui.image.browser;

import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.UrlUtils;
import com.melnetro.android.AppConfig;

import java.io.File;

public class ImageFileResolver {
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * 图片是否存在本地文件或缓存文件
     */
    public static boolean hasCachedFile(String url) {
        return resolveCachedFile(url) != null;
    }

    /**
     * 解析出URL对应的本地文件或已经缓存到的文件
     */
    public static File resolveCachedFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // A non-web path that does not exist still goes on to the cache lookup below.
        if (!UrlUtils.isWebUrl(url)) { // 如果是本地文件路径，则直接处理
            File file = new File(url);
            if (file.exists()) {
                return file;
            }
        }
        File cacheFile = ImageLoader.getInstance().getDiskCacheFile(url);
        boolean isCacheFileExists = cacheFile != null && cacheFile.exists();

        return isCacheFileExists?cacheFile:null;
    }

}
