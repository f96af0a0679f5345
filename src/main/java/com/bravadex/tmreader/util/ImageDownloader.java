/*
 * Fetches an image URL with a GET request built with the network library. It either hands back the
 * raw response stream or copies it into a local file. download builds on openStream and closes
 * both streams, while a caller of openStream owns the returned stream and must close it.
 */
package com.bravadex.tmreader.util;

import com.bravadex.android.network.RequestBuilder;
import com.bravadex.android.network.RequestCall;
import com.bravadex.android.network.checker.BaseChecker;
import com.bravadex.android.network.checker.CheckException;
import com.bravadex.android.network.response.StreamResponse;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDownloader {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 下载
     *
     * @param url       图片地址
     * @param localFile 下载的目标路径
     * @return 是否下载成功
     */
    public static boolean download(String url, File localFile) {
        InputStream in = openStream(url);
        if (in != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(localFile);
                long len = FileIoUtils.copyStream(in, out);
                // Success means the copy reported at least one byte, so an empty body counts as
                // failure.
                return len <= 0 ? false : true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether the copy succeeded or threw.
                CommonUtils.closeSafely(in);
                CommonUtils.closeSafely(out);
            }
        }
        return false;
    }

    public static InputStream openStream(String url) {
        RequestCall call = new RequestBuilder<Object, InputStream>()
                .setUrl(url)
                .setRequestMethod("GET")
                .setChecker(new BaseChecker())
                .setParser(new StreamResponse())
                .setDebug(DEBUG)
                .build();

        try {
            // Checker and I/O failures are printed and turn into a null return, which download and
            // BitmapUtils.loadBitmap treat as failure.
            return (InputStream) call.executeForData();
        } catch (CheckException | IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
