/*
 * Builds the on-disk layout for downloaded books and cached chapters. Each user gets a folder
 * named by the MD5 of the user id under the app's book root, and each book gets a subfolder named
 * by the MD5 of "userId_bookId". Chapter and download paths are appended to that book folder, and
 * only the chapter path creates its directory. Book folder paths are memoised per user/book pair
 * in a static map that is never cleared. Null or empty ids are hashed as "default", so a path
 * comes back for any input.
 */
package com.bravadex.tmreader.reader.bookinfo;

import android.text.TextUtils;

import com.bravadex.android.security.DigestUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.util.AppPaths;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 书籍文件路径相关工具类
 */

public final class BookPathUtils {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Read once when the class loads, so later changes to the root directory are not seen here.
     */
    private static final String baseDir = AppPaths.getBookRootDir();
    private static Map<String, String> pathCache = new HashMap<>();
    /**
     * 获得用户缓存目录根路径
     */
    private static String getUserRootPath(String userId) {
        return baseDir + File.separator + getUserHash(userId) + File.separator;
    }

    /**
     * 获得书籍文件夹根路径
     */
    public static String getBookDirPath(String userId, String bookId) {
        // The key joins the raw ids. For example, userId "u1" and bookId "b9" give the key "u1_b9"
        // and the path baseDir/md5("u1")/md5("u1_b9")/, which ends in a separator.
        String key = userId + "_" + bookId;
        String path = pathCache.containsKey(key) ? pathCache.get(key) : null;
        if (TextUtils.isEmpty(path)) {
            path = getUserRootPath(userId) + getBookHash(userId, bookId) + File.separator;
            pathCache.put(key, path);
        }
        return path;
    }

    /**
     * 获得书籍章节缓存目录路径，目录不存在时创建
     */
    public static String getChapterDirPath(String userId, String bookId) {
        String chapterDirPath = getBookDirPath(userId, bookId) + "chapter" + File.separator;
        // Runs on every call; the result of mkdirs is ignored, so the path is returned even if the
        // folder could not be created.
        ensureDirExists(chapterDirPath);
        return chapterDirPath;
    }

    /**
     * 获得章节的本地缓存路径
     */
    public static String getPublicationChapterFilePath(String userId, String bookId, String chapterId) {
        String path = getChapterDirPath(userId, bookId) + md5(chapterId) + ".ec";

        if (DEBUG) {
            LogUtils.d("BookPathUtils", "BookPathUtils.getPublicationChapterFilePath(),   userId = " + userId + ", bookId = " + bookId + ", path = " + path);
        }
        return path;
    }

    /**
     * 获取图书下载文件路径
     */
    public static String getBookDownloadFilePath(String userId, String bookId, int bagType) {
        // The book folder is not created here, so a caller writing to this path must make sure the
        // folder exists.
        String path = getBookDirPath(userId, bookId) + File.separator + getBookFileName(userId, bookId, bagType);
        if (DEBUG) {
            LogUtils.d("BookPathUtils", "BookPathUtils.getBookDownloadFilePath(),   userId = " + userId + ", bookId = " + bookId + ", bagType = " +
                    bagType + ", path = " + path);
        }
        return path;
    }

    /**
     * 获取图书下载文件名称
     */
    public static String getBookFileName(String userId, String bookId, int bagType) {

        // Only the book id is hashed. bagType picks the extension: 1 gives .ofb, 2 gives .opb, 3
        // gives .sepub, 4 gives .tepub, and any other value gives no extension.
        if (3 == bagType) {
            return "" + md5(bookId) + ".sepub";
        } else if (4 == bagType) {
            return "" + md5(bookId) + ".tepub";
        } else if (1 == bagType) {
            return "" + md5(bookId) + ".ofb";
        } else if (2 == bagType) {
            return "" + md5(bookId) + ".opb";
        }

        return "" + md5(bookId);
    }

    /**
     * 获取正在下载的临时文件名
     */
    public static String getDownloadingFileName(String userId, String bookId, int bagType) {
        // The in-progress name differs from the finished name only by the "_downloading" suffix,
        // so both resolve to the same folder.
        return getBookFileName(userId, bookId, bagType) + "_downloading";
    }

    private static String getUserHash(String userId) {
        return md5(userId);
    }

    private static String getBookHash(String userId, String bookId) {
        return md5(userId + "_" + bookId);
    }

    private static void ensureDirExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static String md5(String value) {
        return DigestUtils.md5Text(nonEmptyOrDefault(value), false);
    }

    private static String nonEmptyOrDefault(String s) {
        return TextUtils.isEmpty(s) ? "default" : s;
    }
}
