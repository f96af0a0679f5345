/*
 * Copies files into app storage and reports external-storage paths for the TTS engine. loadDicts
 * is the entry point for dictionary setup: it compares the version tag saved in the "AliTTS"
 * preferences with the built-in tag. When they differ, it recursively copies the "tts" asset tree
 * into files/tts through copyFilesAssets, then records the tag so later calls skip the copy.
 * copyFile is what the init error processors use to restore a single data file, while copyAllFiles
 * and the copyAssetToDict pair copy a flat asset list into a files subdirectory.
 */
package com.alibaba.idst.nls.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File Utility
 *
 */
class FileUtil {
	/**
	 * copy file
	 * @param srcPathName source file path name
	 * @param destFile dest file
	 */
	public static void copyFile(String srcPathName, File destFile) {
		// An existing destination is deleted first. A failed delete is only logged, and the copy
		// still proceeds, because FileOutputStream truncates the file.
		File sourceFile = new File(srcPathName);
		if (destFile.exists()) {
			boolean isSuccess = destFile.delete();
			if (!isSuccess) {
				Logger.e("copyFile--delete file fail");
			}
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		// Any error is printed and swallowed, so callers cannot tell whether the copy succeeded.
		try {
			fis = new FileInputStream(sourceFile);
			bis = new BufferedInputStream(fis);
			fos = new FileOutputStream(destFile);
			bos = new BufferedOutputStream(fos);
			byte[] buffer = new byte[1024];
			int count;
			while ((count = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, count);
				// Flushing after each chunk leaves nothing buffered in bos, so closing fos before
				// bos in finally loses no data.
				bos.flush();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(fis);
			closeQuietly(bis);
			closeQuietly(fos);
			closeQuietly(bos);
		}
	}

    /**
     * Ignores null and any Throwable from close, so cleanup never replaces an earlier error.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null){
               	closeable.close();
            }
        } catch (Throwable e) {
        }
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Joins with the platform separator, e.g. name "tts" gives the external storage root plus
     * "/tts".
     */
    public static String getSDCardDataPath(String name) {
        return getSDCardPath() + File.separator + name;
    }

    public static boolean existedDataPath(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * This is the same directory that loadDicts fills from the tts assets.
     */
    public static String getResPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/tts";
    }

    public static boolean loadDicts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PreConstants.ALITTS_PREFS, Context.MODE_PRIVATE);
        // The tag is stored only after the whole copy succeeds. On IOException the method returns
        // false and records nothing, so the copy is retried on the next call.
        if (shouldUpdateAssetsData(prefs, "xiaoyun0831-c3eb3883")) {
            try {
                FileUtil.copyFilesAssets(context, "tts", context.getFilesDir().getAbsolutePath() + "/tts");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            prefs.edit().putString(Constants.PreConstants.PREF_VERSION, "xiaoyun0831-c3eb3883").apply();
            Logger.d("Succeed to copy the dicts of TTS");
        }
        return true;
    }

    private static boolean shouldUpdateAssetsData(SharedPreferences prefs, String runningVersion) {
        // A missing entry reads as "default", which differs from the running tag on first install,
        // so the first call always copies.
        String preVersion = prefs.getString(Constants.PreConstants.PREF_VERSION, "default");
        return !preVersion.equals(runningVersion);
    }

    public static void copyFilesAssets(Context context, String oldPath, String newPath) throws IOException {
        String[] fileNames = context.getAssets().list(oldPath);
		
		Logger.d("copyFilesAssets");
        // An asset path whose listing is non-empty is treated as a directory and recursed into;
        // any other path is copied as a file. For example, oldPath tts/a/b.dat becomes
        // newPath/a/b.dat, overwriting an existing file.
        if (fileNames.length > 0) {
            new File(newPath).mkdirs();
            for (String fileName : fileNames) {
                copyFilesAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
            }
        } else {
            InputStream is = context.getAssets().open(oldPath);
            FileOutputStream fos = new FileOutputStream(new File(newPath));
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
        }
    }

	/**
	 * Each asset name is joined to assetDir before copying. Returns true as soon as one copy
	 * returns null, and false when all copies succeed.
	 */
	private static boolean copyAllFiles(Context mContext, String assetDir, String[] contents) {
		for (int i = 0; i < contents.length; i++) {
			if (copyAssetToDict(assetDir + "/" + contents[i],mContext,assetDir) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copy ttsdata from asset to dir.
	 * @param assetName asset to copy
	 * @return output file path, or null on failure
	 */
	private static String copyAssetToDict(String assetName, Context context, String dictPath) {
		// The target directory is files/dictPath, created when absent, and the output keeps only
		// the asset's last path segment. For example, assetName tts/x.bin with dictPath tts lands
		// in files/tts/x.bin.
		File tmpdic = new File(context.getFilesDir() + "/" + dictPath + "/");
		if (!tmpdic.exists()) {
			boolean isSuccess = tmpdic.mkdirs();
			Logger.e("copyAssetToDict--isSuccess" + isSuccess);
		}
		String outputFile = tmpdic.getAbsolutePath() + "/" + new File(assetName).getName();
		return copyAssetToDict(assetName, outputFile,context);
	}

	/**
	 * Copy tts data from asset to custom path.
	 * @param assetName asset to copy
	 * @param outputFile destination path
	 * @return output file path, or null on failure
	 */
	private static String copyAssetToDict(String assetName, String outputFile, Context context) {
		// Returns null on any open, read or write failure and the output path otherwise; both
		// streams are closed in finally either way.
		InputStream ins = null; FileOutputStream os = null;
		try {
			ins = context.getAssets().open(assetName);
			os = new FileOutputStream(outputFile);
			byte[] buffer = new byte[ins.available()];
			int count = 0;
			while ((count = ins.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace(); return null;
		} catch (IOException e) {
			e.printStackTrace(); return null;
		} finally {
			if (ins != null) {
				try {ins.close();} catch (IOException e) {e.printStackTrace();}
			}
			if (os != null) {
				try {os.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
		return outputFile;
	}
}
