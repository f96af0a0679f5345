/*
 * Static helpers for local file work on Android: deleting, clearing, copying and sizing file
 * trees, sorting a directory listing by modification time, reading and writing bytes and UTF-8
 * text, and reading assets, app-private files and zip archives. Byte copying goes through
 * copyStream, which copyFile, saveStreamToFile and unzip reuse, and readBytes and toByteArray both
 * go through readBytesWithBuffer. Many methods swallow their exceptions and report failure only
 * through a return value such as false, 0, -1 or null, or through a log line. All logging here
 * runs only when DEBUG is true.
 */
package com.bravadex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileIoUtils {

    /**
     * Gates every log call in this class, so failures are silent in builds where the flag is off.
     */
    private static final boolean DEBUG = DebugConfig.DEBUG;

    /**
     * Log tag for most messages here; deleteFile builds its own prefixed tag instead.
     */
    private static final String TAG = "FileUtils";

    /**
     * Same as deleteDirWithFilter with no filter, so every child is listed and removed.
     */
    public static boolean deleteDir(final File file) {
        return deleteDirWithFilter(file, null);
    }

    /**
     * Deletes depth-first and stops at the first failure, returning false and leaving the rest in
     * place. The filter only limits which children are listed and deleted, so any child it rejects
     * stays, and the final delete of the non-empty directory then fails. Example: a folder holding
     * a.txt and b.log, with a filter that accepts only ".txt", loses a.txt but keeps itself and
     * b.log, and the call returns false.
     */
    public static boolean deleteDirWithFilter(final File file, FilenameFilter filter) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // A null list means the directory could not be read; the loop is skipped and the
            // delete below decides the result.
            String[] children = file.list(filter);
            if(children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDirWithFilter(new File(file, children[i]), filter);
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Unlike deleteDir, this never stops early and reports nothing to the caller: clearDirectory
     * ignores per-entry failures and the final result shows up only in debug logs.
     */
    public static void deleteFile(File f) {
        if (f.exists()) {
            try {
                if (f.isDirectory()) {
                    // A directory must be emptied first, since File.delete fails on a non-empty
                    // directory.
                    clearDirectory(f);
                }
                boolean succ = f.delete();
                if (DEBUG) {
                    if (succ) {
                        LogUtils.debug(CommonUtils.addPackagePrefix("FileUtils"), "删除文件成功");
                    }else{
                        LogUtils.debug(CommonUtils.addPackagePrefix("FileUtils"), "删除文件失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空指定目录下的所有内容，如果该路径不是目录或该路径本身为空则不做任何操作
     *
     * @param directory 目录
     */
    public static void clearDirectory(File directory) {
        // The directory itself is kept; only its contents go. A path that does not exist is not a
        // file, so it gets past this check, and its null listing below makes the call a no-op.
        if (directory == null || directory.isFile()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    boolean succ = files[i].delete();
                    if (!succ && DEBUG) {
                        LogUtils.verbose(TAG, "delete error");
                    }
                } else {
                    // Empties the subdirectory before deleting it, because a non-empty directory
                    // cannot be deleted. A failed delete is logged and the loop moves on to the
                    // next entry.
                    clearDirectory(files[i]); // 递归
                    boolean succ = files[i].delete();
                    if (!succ && DEBUG) {
                        LogUtils.verbose(TAG, "delete error");
                    }
                }
            }
        }
    }

    /**
     * 返回根据文件修改时间以从旧到新排序的文件列表，如果pathname表示的不是目录，或者列表无法读取，那么返回null
     *
     * @param pathname 文件目录
     */
    public static File[] listFilesSorted(File pathname) {
        return sortFilesByTime(pathname, true);
    }

    /**
     * 按照文件修改时间排序
     *
     * @param ascending true:升序，false：降序
     */
    public static File[] sortFilesByTime(File pathname, final boolean ascending) {
        // Returns null for a null path and, below, for a path whose listing is null, such as a
        // plain file or an unreadable directory.
        if (pathname == null) {
            return null;
        }
        File[] results = pathname.listFiles();

        if (results == null) {
            return null;
        }

        Arrays.sort(results, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                // Compares the two timestamps directly rather than subtracting them, so the long
                // difference is never cut down to an int. Files with equal times compare as 0 and
                // keep no guaranteed relative order.
                long timeLhs = lhs.lastModified();
                long timeRhs = rhs.lastModified();
                int ret = 1;
                if (ascending) {
                    ret = (timeLhs < timeRhs) ? -1 : ((timeLhs == timeRhs) ? 0 : 1);
                } else {
                    ret = (timeLhs > timeRhs) ? -1 : ((timeLhs == timeRhs) ? 0 : 1);
                }
                return ret;
            }
        });
        return results;
    }
    /**
     * Returns the number of bytes copied. It returns 0 when either argument is null, when the
     * source is missing or when a stream cannot be opened, and -1 when copyStream hits a read or
     * write error. The destination is truncated as soon as it is opened.
     */
    public static long copyFile(File src, File dest) {
        if (src == null || dest == null) {
            return 0;
        }

        if (!src.exists()) { // 原文件不存在
            return 0;
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        long cnt = 0;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // Both streams are closed in the finally block, even when the copy fails partway.
            cnt = copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeSafely(in);
            CommonUtils.closeSafely(out);
        }
        return cnt;
    }


    /**
     * 复制文件夹和文件
     *
     * @param src  源文件对象
     * @param dest 目标文件对象
     */
    public static void copyFileOrDir(File src, File dest) {
        // Walks the tree recursively, creating destination directories as needed. A failed mkdirs
        // is only logged, so the children then fail to open and are skipped one by one. Errors on
        // single files are printed and the walk continues, so the caller cannot tell a partial
        // copy from a full one.
        if (src.isDirectory()) {
            if (!dest.exists()) {
                boolean succ = dest.mkdirs();
                if (!succ && DEBUG) {
                    LogUtils.verbose(TAG, "mkdirs error");
                }
            }
            String[] files = src.list();
            if (files == null) {
                return;
            }
            for (String file : files) {
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                copyFileOrDir(srcFile, destFile);
            }
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int length;
                // Stops when read returns -1 at end of file; the unused part of the 1 KB buffer is
                // never written.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtils.closeSafely(out);
                CommonUtils.closeSafely(in);
            }
        }
    }

    /**
     * Returns the byte count, 0 if either stream is null, or -1 after an IOException. Neither
     * stream is closed here; that is left to the caller. Example: a 7000-byte input is read in
     * chunks of up to 3072 bytes, such as 3072, 3072 and 856, so the call returns 7000.
     */
    public static long copyStream(InputStream is, OutputStream os) {
        if (is == null || os == null) {
            return 0;
        }

        long cnt = 0;
        try {
            byte[] buf = new byte[3 * 1024];
            int n = 0;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
                cnt += n;
            }
            // Flushes so that buffered output reaches the stream before the caller closes it or
            // counts the data as written.
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            cnt = -1;
        }
        return cnt;
    }

    /**
     * Only failing to open the file throws; a read error inside readBytes is swallowed, and the
     * method then returns null.
     */
    public static byte[] toByteArray(String path) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(path));
            return readBytes(is);
        } finally {
            CommonUtils.closeSafely(is);
        }
    }

    /**
     * 从输入流中读取出二进制数据，可能返回null
     */
    public static byte[] readBytes(InputStream input) {
        byte[] result = null;
        try {
            // Uses a 2 KB buffer; any IOException ends in a null result rather than a partial
            // array.
            result = readBytesWithBuffer(input, 2 * 1024);
        } catch (IOException e) {
            if (DEBUG) {
                LogUtils.error(TAG, e.getMessage());
            }
        }
        return result;
    }


    /**
     * Returns the File for the path once its parent directory exists, either already or after
     * mkdirs. It returns null when mkdirs fails. The file itself is never created.
     */
    public static File ensureParentDir(String path) {
        File file = new File(path);
        boolean isOk = false;
        File parent = file.getParentFile();
        isOk = true;
        if (!parent.exists()) {
            boolean result = parent.mkdirs();
            isOk = result;
        }
        if (isOk) {
            return file;
        }
        return null;
    }

    /**
     * Returns the bytes written, 0 when the file cannot be opened, or -1 on a copy error. Only the
     * output stream is closed; the input stays open for the caller, which unzip relies on.
     */
    public static long saveStreamToFile(InputStream is, File file) {
        FileOutputStream fos = null;
        long retSize = 0;
        try {
            fos = new FileOutputStream(file);
            retSize = copyStream(is, fos);
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                LogUtils.debug(TAG, "catch FileNotFoundException " + e.getMessage());
            }
        } finally {
            CommonUtils.closeSafely(fos);
        }
        return retSize;
    }

    public static void writeText(File file, String text) {
        // Overwrites any existing contents.
        writeTextToFile(file, text, false);
    }
    /**
     * 写入文件
     *
     * @param file   文件
     * @param text   内容
     * @param append 是否追加
     */
    public static void writeTextToFile(File file, String text, boolean append) {
        // Null or empty text returns at once, so an existing file is neither created nor
        // truncated.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!file.exists()) {
            String path = file.getAbsolutePath();
            // Only the parent directories are made here; opening the FileOutputStream below is
            // what creates the file itself.
            file = ensureParentDir(path);
            if (file == null) {
                if (DEBUG) {
                    LogUtils.error(TAG, "create File error: " + path);
                }
                return;
            }
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file, append);
            bos = new BufferedOutputStream(fos);
            // The text is always encoded as UTF-8, whatever the platform default charset is.
            bos.write(text.getBytes("UTF-8"));
            bos.flush();
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.debug(TAG, "catch Exception " + e.getMessage());
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public static String readAssetAsString(String assetFile) {
        try {
            // Opens the asset from the application context in AppContextHolder, so that context
            // must be set before this runs. Returns null when the asset cannot be opened or read.
            return CommonUtils.readString(AppContextHolder.getAppContext().getAssets().open(assetFile));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads until end of stream and returns everything read so far. The input stream is left open
     * for the caller. Closing the ByteArrayOutputStream does not clear its data, so toByteArray
     * still works after the finally block.
     */
    public static byte[] readBytesWithBuffer(InputStream input, int bufferSize) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        byte[] buffer = new byte[bufferSize];
        int readedSize = 0;
        try {
            while ((readedSize = input.read(buffer, 0, bufferSize)) != -1) {
                output.write(buffer, 0, readedSize);
            }
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                if (DEBUG) {
                    LogUtils.error(TAG, e.getMessage());
                }
            }
        }
        return output.toByteArray();
    }

    public static boolean writeAppFile(Context context, String name, String text) {
        // MODE_PRIVATE replaces any existing contents of the app-private file.
        return writeAppFileText(context, name, text, Context.MODE_PRIVATE);
    }

    /**
     * @param name     文件名字
     * @param text     要写入的文本
     * @param mode     Context.MODE_PRIVATE Context.MODE_APPEND
     */
    public static boolean writeAppFileText(Context context, String name, String text, int mode) {
        // Text is encoded as UTF-8; pass Context.MODE_APPEND as the mode to add to the end of the
        // file instead of replacing it.
        return writeAppFileBytes(context, name, text.getBytes(Charset.forName("UTF-8")), mode);
    }

    public static boolean writeAppFileBytes(Context context, String name, byte[] contentBytes, int mode) {
        // A null array still opens the file and writes nothing, so in private mode it leaves an
        // empty file.
        if (contentBytes == null) {
            contentBytes = new byte[0];
        }
        boolean succ = false;
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(name, mode);
            outputStream.write(contentBytes);
            outputStream.flush();
            // True is set only after both write and flush finish; a later failure to close does
            // not change it.
            succ = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return succ;
    }

    // 读取应用内文件，返回文件的文本
    public static String readAppFile(Context context, String name) {
        FileInputStream inputStream = null;
        try {
            File file = context.getFileStreamPath(name);
            // Checks that the file exists first, so a missing file returns null without opening a
            // stream or logging a FileNotFoundException.
            if (file == null || !file.exists()) {
                return null;
            }

            inputStream = context.openFileInput(name);
            return CommonUtils.readString(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtils.closeSafely(inputStream);
        }
    }

    // 删除应用内文件
    public static boolean deleteAppFile(Context context, String name) {
        boolean succ = false;
        try {
            // Returns false both when Context.deleteFile reports failure and when it throws.
            succ = context.deleteFile(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succ;
    }

    /**
     * Sums the lengths of all regular files under the path, recursing into subdirectories, which
     * add nothing themselves. An empty or missing path gives 0. Example: a directory with a
     * 100-byte file and a subdirectory holding a 50-byte file gives 150.
     */
    public static long getFileOrDirSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.isFile()) {
            return file.length();
        } else if (file.isDirectory()) {
            long totalSize = 0;
            try {
                // If listFiles returns null or a nested call throws, the catch below swallows it,
                // and whatever was added before the failure is returned.
                for (File current : file.listFiles()) {
                    String subPath = current.getAbsolutePath();
                    totalSize += getFileOrDirSize(subPath);
                }
            } catch (Throwable e) {
                // 异常不管
            }
            return totalSize;
        }
        return 0;
    }

    /**
     * zipSrc: 资源文件路径
     * unZipFolder： 解压到目标文件夹的路径
     * deleteSrc： 解压后，是否删除zipSrc的文件
     */
    public static boolean unzip(String zipSrc, String unZipFolder, boolean deleteSrc) {
        if (TextUtils.isEmpty(zipSrc) || TextUtils.isEmpty(unZipFolder)) {
            if (DEBUG) {
                LogUtils.error(TAG, "unZipFile() empty params: zipSrc=" + zipSrc + ", unZipFolder=" + unZipFolder);
            }
            return false;
        }
        File file = new File(zipSrc);
        if (!file.exists()) {
            if (DEBUG) {
                LogUtils.error(TAG, "unZipFile() zipSrc not exists: " + zipSrc);
            }
            return false;
        }
        File destDir = new File(unZipFolder);
        boolean succ = false;
        ZipInputStream zis = null;
        try {
            // A missing destination is created; if that fails the unzip stops before the archive
            // is opened.
            if (!destDir.exists()) {
                boolean ret = destDir.mkdirs();
                if (!ret) {
                    if (DEBUG) {
                        LogUtils.error(TAG, "unZipFile() file mkdirs error: " + unZipFolder);
                    }
                    return false;
                }
            }
            // Deletes a plain file that has the destination's name, but no directory is made in
            // its place. Later entries then need their parent directories created below.
            if (!destDir.isDirectory()) {
                boolean ret = false;
                // 手动删除
                ret = destDir.delete();
                if (!ret) {
                    if (DEBUG) {
                        LogUtils.error(TAG, "unZipFile() unZipFolder is not a directory, delete error: " + destDir.getAbsolutePath());
                    }
                    return false;
                }
            }

            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipSrc)));
            int numOfEntries = 0;
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                ++numOfEntries;
                File subFile = new File(unZipFolder, ze.getName());
                // 跳过会写到目标文件夹之外的条目
                if (!subFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    if (!subFile.exists()) {
                        boolean ret = subFile.mkdirs();
                        if (!ret && DEBUG) {
                            LogUtils.error(TAG, "unZipFile() directory file mkdirs error: " + subFile.getPath());
                        }
                    }
                } else {
                    File parentFile = subFile.getParentFile();
                    // A zip may list a file entry without a directory entry for its parent, so
                    // missing parents are created here. A mkdirs failure is only logged; the file
                    // copy after it then fails and aborts the unzip.
                    if (!parentFile.exists()) {
                        boolean ret = parentFile.mkdirs();
                        if (!ret && DEBUG) {
                            LogUtils.error(TAG, "unZipFile() parent file mkdirs error: " + subFile.getPath());
                        }
                    }
                    // saveStreamToFile closes only the output file, so the zip stream stays open
                    // for the next entry; reading stops at the end of the current entry. A copy
                    // error or an output file that could not be opened fails the whole unzip.
                    if (saveStreamToFile(zis, subFile) < 0 || !subFile.isFile() || !subFile.canWrite()) {
                        throw new IOException("unZipFile() extract entry error: " + subFile.getPath());
                    }
                }
                // Closing the entry skips any unread data and moves the stream on, so getNextEntry
                // starts at the next header.
                zis.closeEntry();
            }
            String log = "unZip success Entry Num = " + numOfEntries;
            if (DEBUG) {
                LogUtils.info(TAG, log);
            }
            succ = true;
            // The source archive is deleted only after every entry has been extracted.
            if (deleteSrc) {
                deleteFile(file);
            }
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.error(TAG, "unZipFile error: zipSrc: " + zipSrc + ", delete unZipFolder: " + unZipFolder);
            }
            e.printStackTrace();
            // On any failure the whole destination directory is removed, including files that were
            // there before this call.
            deleteDir(destDir);
            succ = false;
        } finally {
            CommonUtils.closeSafely(zis);
        }
        return succ;
    }
}
