/*
 * Saves a Bitmap to a file as PNG. saveBitmapToFile is a second name for the same call.
 */
package com.bravadex.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {

    /**
     * Writes the bitmap as PNG, creating the parent folder; true when the whole file is written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If the folder can't be made, opening the stream
        // throws and the method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality of 100 has no effect. ok is false when the
            // compressor reports failure even though no exception was thrown.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, so the stream is closed even when compress or flush throws.
            CommonUtils.closeSafely(out);
        }
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        return saveBitmap(bitmap, file);
    }
}
