/*
 * Creates log files named by timestamp with a .txt suffix. The directory is made when missing and
 * can be emptied first. Failures to create or delete are only logged as warnings and do not stop
 * the call, so the returned File may not exist on disk.
 */
package com.bravadex.tmreader.developer;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileProcessor {

    public String generateFileName() {
        String name = "";
        // Milliseconds in the pattern give different names to calls within the same second, and
        // the field order sorts the names by time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
        name += format.format(new Date(System.currentTimeMillis()));
        name += ".txt";
        return name;
    }

    File createLogFile(String path, String fileName, boolean deleteOldFiles) {
        File f = new File(path);
        if (!f.exists() && !f.mkdirs()) {
            Log.w("FileProcessor", "createLogFile--mkdirs file failed");
        }
        // 删除所有文件
        if (deleteOldFiles) {
            // Only direct children are deleted. File.delete fails on a non-empty subdirectory, and
            // that failure is only logged.
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        Log.w("FileProcessor", "createLogFile--delete file failed");
                    }
                }
            }
        }
        f = new File(f, fileName);
        return createFile(f);
    }

    private File createFile(File f) {
        // An existing file with the same name is removed so that the new file starts empty.
        if (f.exists()) {
            if (!f.delete()) {
                Log.w("FileProcessor", "createFile--delete file failed");
            }
        }
        try {
            if (!f.createNewFile()) {
                Log.w("FileProcessor", "createFile--createNewFile failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;
    }

}
