/*
 * Extracts a zip archive into a folder and tries to leave no partial output behind, with private
 * helpers for recursive deletion and stream copying. unzipFile2 checks its arguments, prepares the
 * output folder and then streams each entry through one ZipInputStream, writing files with
 * writeStreamToFile and copyStream. An entry whose canonical path lands outside the folder raises
 * an exception, and so does a write that returns -1; the catch then deletes the output folder and
 * returns false. The archive itself is deleted only when deleteZip is true and every entry has
 * been written.
 */
package com.bravadex.tmreader.business.voice.tts2;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DebugConfig;
import com.bravadex.android.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private static final boolean DEBUG = DebugConfig.DEBUG;

    /**
     * Deletes with no filter, so every child is removed before dir itself.
     */
    private static boolean deleteDir(final File dir) {
        return deleteRecursively(dir, null);
    }

    /**
     * Works depth-first, removing children before their directory, because File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving the rest in
     * place; a path that does not exist also returns false.
     */
    private static boolean deleteRecursively(final File file, final FilenameFilter filenameFilter) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            final String[] fileList = file.list(filenameFilter);
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (!deleteRecursively(new File(file, fileList[i]), filenameFilter)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Unlike deleteRecursively, failures inside the directory are only logged, and the final
     * result shows up only in the debug log.
     */
    private static void deleteFile(final File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                clearDirectory(file);
            }
            boolean deleted = file.delete();
            if (DEBUG) {
                if (deleted) {
                    LogUtils.d(CommonUtils.addPackagePrefix("UnzipUtil"), "删除文件成功");
                } else {
                    LogUtils.d(CommonUtils.addPackagePrefix("UnzipUtil"), "删除文件失败");
                }
            }
        }
    }

    /**
     * Empties the directory but leaves it in place: each subdirectory is emptied before it is
     * deleted, and null or a plain file is a no-op.
     */
    private static void clearDirectory(final File directory) {
        if (directory == null || directory.isFile()) {
            return;
        }
        File[] files = directory.listFiles();
        boolean isDeleted;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    isDeleted = files[i].delete();
                    if (!isDeleted && DEBUG) {
                        LogUtils.v("UnzipUtil", "delete error");
                    }
                } else {
                    clearDirectory(files[i]);
                    isDeleted = files[i].delete();
                    if (!isDeleted && DEBUG) {
                        LogUtils.v("UnzipUtil", "delete error");
                    }
                }
            }
        }
    }

    /**
     * Returns the number of bytes copied, 0 when either stream is null, or -1 when reading or
     * writing throws. The 3 KB buffer is reused, so a 7,000-byte entry read in full chunks is
     * copied as 3,072 + 3,072 + 856 bytes; the loop ends when read returns -1 at the end of the
     * entry.
     */
    private static long copyStream(final InputStream from, final OutputStream to) {
        if (from == null || to == null) {
            return 0L;
        }
        try {
            byte[] buf = new byte[1024 * 3];
            int readLen;
            long total = 0;
            while ((readLen = from.read(buf)) > 0) {
                to.write(buf, 0, readLen);
                total += readLen;
            }
            to.flush();
            return total;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Only the output is closed here. The input stays open because the caller's ZipInputStream
     * must go on to the next entry. A target that cannot be opened for writing gives -1 instead of
     * throwing.
     */
    private static long writeStreamToFile(final InputStream input, final File targetPath) {
        OutputStream output = null;
        long retval;
        try {
            output = new FileOutputStream(targetPath);
            retval = copyStream(input, output);
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                LogUtils.d("UnzipUtil", "catch FileNotFoundException " + e.getMessage());
            }
            retval = -1L;
        } finally {
            CommonUtils.closeSafely(output);
        }
        return retval;
    }

    /**
     * 解压并删除文件，不允许有脏数据存在
     *
     * @param zipSrc     压缩文件路径
     * @param unZipFolder    解压输出路径
     * @param deleteZip  是否删除压缩文件
     * @return 是否解压成功
     */
    public static boolean unzipFile2(final String zipSrc, final String unZipFolder, final boolean deleteZip) {
        if (TextUtils.isEmpty(zipSrc) || TextUtils.isEmpty(unZipFolder)) {
            if (DEBUG) {
                LogUtils.e("UnzipUtil", "unzipFile() empty params: zipSrc=" + zipSrc + ", unZipFolder=" + unZipFolder);
            }
            return false;
        }

        final File zipFile = new File(zipSrc);
        //文件不存在
        if (!zipFile.exists()) {
            if (DEBUG) {
                LogUtils.e("UnzipUtil", "unzipFile() zipSrc not exists: " + unZipFolder);
            }
            return false;
        }

        int entryNum = 0;
        ZipInputStream zipIs = null;
        File unZipFile = new File(unZipFolder);

        try {
            if (!unZipFile.exists()) {
                if (!unZipFile.mkdirs()) {
                    if (DEBUG) {
                        LogUtils.e("UnzipUtil", "unzipFile() file mkdirs error: " + unZipFolder);
                    }
                    return false;
                }
            }
            if (!unZipFile.isDirectory()) {
                if (!unZipFile.delete()) {
                    if (DEBUG) {
                        LogUtils.e("UnzipUtil", "unzipFile() unZipFolder is not a directory, delete error: " + unZipFile.getAbsolutePath());
                    }
                    return false;
                }
            }

            String szName;

            zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipSrc)));
            ZipEntry zipEntry;
            File unZipEntryFile;

            while ((zipEntry = zipIs.getNextEntry()) != null) {
                entryNum++;
                szName = zipEntry.getName();

                unZipEntryFile = new File(unZipFolder, szName);
                // Reject entries that would resolve outside the output folder
                String folderPath = unZipFile.getCanonicalPath();
                String entryPath = unZipEntryFile.getCanonicalPath();
                // Both paths are canonical, so '..' segments and symbolic links are resolved
                // before the check. Adding the separator stops a sibling such as /out2 from
                // passing as inside /out.
                if (!entryPath.equals(folderPath) && !entryPath.startsWith(folderPath + File.separator)) {
                    throw new IOException("zip entry outside of target folder: " + szName);
                }
                if (zipEntry.isDirectory()) {
                    // A directory that cannot be created is only logged. A file written under it
                    // later then fails in writeStreamToFile, which ends the whole extraction.
                    if (!unZipEntryFile.exists() && !unZipEntryFile.mkdirs() && DEBUG) {
                        LogUtils.e("UnzipUtil", "unzipFile() directory file mkdirs error: " + unZipEntryFile.getPath());
                    }
                } else {
                    if (!unZipEntryFile.getParentFile().exists()) {
                        if (!unZipEntryFile.getParentFile().mkdirs() && DEBUG) {
                            LogUtils.e("UnzipUtil", "unzipFile() parent file mkdirs error: " + unZipEntryFile.getPath());
                        }
                    }
                    // zipIs is positioned at this entry's data, so the copy reads exactly this
                    // entry's bytes and stops at its end.
                    final long len = writeStreamToFile(zipIs, unZipEntryFile);
                    if (len == -1L) {
                        throw new IOException();
                    }
                }
                zipIs.closeEntry();
            }
            if (DEBUG) {
                LogUtils.i("UnzipUtil", "unZip success Entry Num = " + entryNum);
            }

            // Reached only when every entry has been written, so a failed extraction never removes
            // the source archive.
            if (deleteZip) {
                deleteFile(zipFile);
            }
        } catch (Exception e) {
            if (DEBUG) {
                LogUtils.e("UnzipUtil", "unzipFile error: zipSrc: " + zipSrc
                        + ", delete unZipFolder: " + unZipFolder);
            }
            e.printStackTrace();
            // Tries to remove the whole output folder, including files it held before this call;
            // deleteRecursively stops at its first failure, so some files may remain.
            deleteDir(unZipFile);
            return false;
        } finally {
            CommonUtils.closeSafely(zipIs);
        }
        // An archive with no entries also ends here and counts as success.
        return true;
    }
}
