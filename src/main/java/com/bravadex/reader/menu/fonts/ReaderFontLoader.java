/*
 * Supplies typefaces for the reader. Bundled fonts are first copied out of the app assets into a
 * fonts folder in app storage, then read from there. The three bundled typefaces are cached in
 * static fields after the first successful load. A failed load leaves the field null, so the next
 * call tries again. loadTypeface reads the font file that a TypefaceInfo points at, with no
 * caching.
 */
package com.bravadex.reader.menu.fonts;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.util.AppPaths;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.reader.model.TypefaceInfo;

import java.io.File;
import java.io.IOException;

public class ReaderFontLoader {

    private static Typeface dinTypeface;
    private static Typeface sqrTypeface;
    private static Typeface songtiTypeface;

    public static Typeface getDinTypeface() {
        if (dinTypeface == null) {
            String fontPath = copyFontAsset("preset/reader/fonts/DINC.ttf", "DINC.ttf");
            if (!TextUtils.isEmpty(fontPath)) {
                dinTypeface = createFromFile(fontPath);
            }
        }
        return dinTypeface;
    }

    public static Typeface getSqrTypeface() {
        if (sqrTypeface == null) {
            String fontPath = copyFontAsset("preset/reader/fonts/SQRFontV2", "SQRFontV2");
            if (!TextUtils.isEmpty(fontPath)) {
                sqrTypeface = createFromFile(fontPath);
            }
        }
        return sqrTypeface;
    }

    public static Typeface getSongtiTypeface() {
        if (songtiTypeface == null) {
            String fontPath = copyFontAsset(
                    "flutter_assets/assets/fonts/SongtiHKW7.otf", "SongtiHKW7.otf");
            if (!TextUtils.isEmpty(fontPath)) {
                songtiTypeface = createFromFile(fontPath);
            }
        }
        return songtiTypeface;
    }

    /**
     * Loads no typeface; it only makes sure the copy exists, and after the first successful call
     * it just returns the existing path.
     */
    public static String getSongtiFontPath() {
        return copyFontAsset("flutter_assets/assets/fonts/SongtiHKW7.otf", "SongtiHKW7.otf");
    }

    public static Typeface loadTypeface(TypefaceInfo tf) {
        String path = tf.getTypefacePath(BaseApplication.getAppContext());
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // An empty path or a missing file gives null without any attempt to parse.
        if (new File(path).exists()) {
            return createFromFile(path);
        }
        return null;
    }

    private static Typeface createFromFile(String path) {
        try {
            // Any exception from parsing the file is swallowed, and the caller gets null.
            return Typeface.createFromFile(path);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies the font from the assets into the app's font directory unless a non-empty
     * copy already exists there, and returns the path of the copy or null on failure.
     */
    public static String copyFontAsset(String assetPath, String fileName) {
        String dirPath = AppPaths.getStorageDirPath(BaseApplication.getAppContext()) + File.separator + "fonts/";
        String fontFilePath = dirPath + fileName;
        File fontFile = new File(fontFilePath);
        if (fontFile.exists()) {
            // A zero-length file is deleted and copied again, so an empty leftover never passes as
            // the font.
            if (fontFile.length() > 0) {
                return fontFilePath;
            } else {
                fontFile.delete();
            }
        }
        File dir = fontFile.getParentFile();

        if (!dir.exists()) {
            // If the directory cannot be created, the copy is skipped.
            if (!dir.mkdirs()) {
                return null;
            }
        }
        try {
            // The asset failing to open and copyToFile reporting false both end in null.
            if (CommonUtils.copyToFile(BaseApplication.getAppContext().getAssets()
                    .open(assetPath), fontFile)) {
                return fontFilePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
