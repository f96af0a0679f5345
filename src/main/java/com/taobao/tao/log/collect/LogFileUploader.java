/*
 * Packs one log file into a one-entry zip under the log root's tmp directory, then passes the zip,
 * or the raw file if zipping fails, to d.ayL().a along with the callback, tagged with BIZCODE.
 * uploadFile runs zipFile first, so the tmp directory is cleared before every upload.
 * removeUploadTask hands back a task that uploadFile returned.
 */
package com.taobao.tao.log.collect;

import android.util.Log;

import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogResponseUtils;
import com.taobao.tao.log.TLogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mtopsdk.mtop.upload.d;
import mtopsdk.mtop.upload.domain.b;

public class LogFileUploader {

    private static final String TAG = "TLog.LogFileUploader";
    private static final String BIZCODE = "motu-debug-log";

    public static b uploadFile(String filePath, mtopsdk.mtop.upload.b callback, Map<String, String> param){
        mtopsdk.mtop.upload.domain.b task = new b();
        // A null result means no zip was made, so the raw file is sent instead and a failure
        // response is reported with the caller's param map.
        String zipFilePath = zipFile(filePath);
        if(zipFilePath != null){
            task.setFilePath(zipFilePath);
        }else{
            task.setFilePath(filePath);
            TLogResponseUtils.sendResponse(65534, "", "7", param, false, null);
        }
        task.setBizCode(BIZCODE);
        Log.i(TAG , "the file " + task.getFilePath() + " is addTask to the uploader thread!");
        d.ayL().a(task, callback);
        return task;
    }

    public static void removeUploadTask(b task){
        if(task != null){
            d.ayL().a(task);
        }
    }

    public static String zipFile(String filePath){
        File fileToZip = new File(filePath);
        File zipFile = null;
        try{
            // Without a log root there is nowhere to stage the zip, so null is returned and
            // uploadFile falls back to the raw file.
            if(TLogInitializer.getPath() == null){
                return null;
            }
            File tmpDir = new File(TLogInitializer.getPath() + File.separator + "tmp");
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            //清空tmp文件
            TLogUtils.clearDir(tmpDir);
            // The zip keeps the source name plus ".log": "app.txt" becomes tmp/app.txt.log,
            // holding one entry named "app.txt".
            zipFile = new File(tmpDir.getAbsolutePath() + File.separator + fileToZip.getName() + ".log");
            FileInputStream in = new FileInputStream(fileToZip);
            BufferedInputStream bIn = new BufferedInputStream(in);
            byte data[] = new byte[1024];
            FileOutputStream dout = new FileOutputStream(zipFile);
            BufferedOutputStream bout = new BufferedOutputStream(dout);
            ZipOutputStream out = new ZipOutputStream(bout);
            out.putNextEntry(new ZipEntry(fileToZip.getName()));
            int count;
            // Copies the file in 1024-byte chunks until read returns -1; closing out afterwards
            // finishes the entry and the archive.
            while ((count = bIn.read(data)) != -1) {
                out.write(data, 0, count);
                out.flush();
            }
            bIn.close();
            out.close();
        }catch (IOException e){
            e.printStackTrace();
            zipFile = null;
        }
        return zipFile == null ? null : zipFile.getAbsolutePath();
    }
}
