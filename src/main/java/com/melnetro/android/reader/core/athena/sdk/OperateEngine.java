/*
 * Sets up and adjusts the Athena layout engine for the reader. initEngine runs engine, font,
 * screen, zoom, enum-option and default-style calls in a fixed order, stops at the first failure
 * and reports it through an InitResult status code. Font names come from athAddFont: the engine
 * first tries the user's chosen file under mMainRootPath/fonts, then falls back to a default font
 * that is copied out of the app assets on first use. setForceReplaceFonts and changeFont reuse the
 * same calls after init. setPlaceHolderImage copies an asset image under the same root and
 * registers it as a resource.
 */
package com.melnetro.android.reader.core.athena.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.athena.Athena;
import com.bravadex.athena.DataObject;
import com.melnetro.android.AppConfig;
import com.melnetro.android.reader.ReaderOptions;
import com.melnetro.android.reader.ThemeRegistry;
import com.melnetro.android.reader.core.athena.AthenaUtils;
import com.melnetro.android.reader.model.TypefaceInfo;
import com.melnetro.android.reader.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extends the engine class, so every ath* call below acts on this instance's engine state.
 */
public class OperateEngine extends Athena {

    /**
     * 初始化成功.
     */
    public static final int INIT_SUCCESS = 0;

    /**
     * 引擎初始化失败.
     */
    public static final int INIT_ERROR_ENGINE = 1;

    /**
     * 字体初始化失败.
     */
    public static final int INIT_ERROR_FONT = 2;

    /**
     * 屏幕初始化失败.
     */
    public static final int INIT_ERROR_SCREEN = 3;

    /**
     * 样式初始化失败.
     */
    public static final int INIT_ERROR_STYLE = 4;

    /**
     * 画布初始化失败.
     */
    public static final int INIT_ERROR_CANVAS = 5;

    /**
     * 选项初始化失败.
     */
    public static final int INIT_ERROR_ENUMOPTION = 6;

    /**
     * ZOOM 初始化失败.
     */
    public static final int INIT_ERROR_ZOOM = 7;

    public static final String TAG = "OperateEngine";

    /**
     * Debug flag read once at class load; it gates all logging here.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * 主路径.
     */
    public String mMainRootPath;

    /**
     * 初始化Athena SDK引擎.
     * 
     * @param context 上下文对象
     * @param configure 初始化引擎所需的数据
     */
    public InitResult initEngine(Context context, InitConfigure configure, ReaderOptions readerOptions, List<TypefaceInfo> typefaceInfoList) {
        // 1.引擎初始化
        if (!athInitEngine(configure.resDir, configure.cacheDir)) {
            // Every failure path returns a null font name with one INIT_* code, and no later step
            // is attempted.
            return new InitResult(null, INIT_ERROR_ENGINE);
        }

        // 2.字体初始化
        AthenaUtils.setLayoutMode(readerOptions.getLayoutMode());
        // These are applied unconditionally, so they remain in effect even if a later step fails.
        athSetLineHeightScale(readerOptions.getLineHeightScale());
        athSetBaseFontSize(readerOptions.getBaseFontSize());

        // getCjkName may rewrite the font file name in readerOptions to the default font, and
        // getWesternName reads that name afterwards.
        String fontName = getCjkName(context, readerOptions, typefaceInfoList);
        String westenName = getWesternName(readerOptions, configure.fontPath);

        // Each bundled theme font is added, and the returned names are ignored; this happens even
        // when the CJK lookup has already failed.
        for (String fontFileName : ThemeRegistry.fontFiles) {
            athAddFont(configure.fontPath + fontFileName);
        }
        // Only an empty CJK name fails init; an empty western name is passed into the style
        // unchecked.
        if (TextUtils.isEmpty(fontName)) {
            return new InitResult(null, INIT_ERROR_FONT);
        } else { // 3.风格初始化
            // This overwrites the caller's styleParam in place, so the same object carries the
            // chosen fonts into athSetDefaultStyle below.
            configure.styleParam.fontCJK = fontName;
            configure.styleParam.fontWesten = westenName;
            athDeleteRef(fontName);
            athDeleteRef(westenName);
        }

        if (!athSetScreen(configure.width, configure.height, configure.dpiX, configure.dpiY)) {
            return new InitResult(null, INIT_ERROR_SCREEN);
        }

        if (!athSetZoom(configure.zoom, configure.txt)) {
            return new InitResult(null, INIT_ERROR_ZOOM);
        }

        // Options are applied in HashMap order and initEngine returns at the first rejected one,
        // so earlier options stay set; setEnumOption must not be null.
        Iterator<Map.Entry<Integer, Integer>> iterator = configure.setEnumOption.entrySet().iterator();
        Map.Entry<Integer, Integer> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (!athSetEnumOption(entry.getKey(), entry.getValue())) {
                return new InitResult(null, INIT_ERROR_ENUMOPTION);
            }
        }

        if (!athSetDefaultStyle(configure.styleParam)) {
            return new InitResult(null, INIT_ERROR_STYLE);
        }
        // On success the caller receives the CJK font name that was actually loaded, which may be
        // the default rather than the requested one.
        return new InitResult(fontName, INIT_SUCCESS);
    }

    /**
     * Returns the engine's CJK font name. It tries the file named in readerOptions, then the
     * default font, and returns "" if both fail; it also applies any matching typeface proportion
     * from typefaceInfoList.
     */
    private String getCjkName(Context context, ReaderOptions readerOptions, List<TypefaceInfo> typefaceInfoList) {
        String fileName = readerOptions.getFontFileName();
        String fontName = "";

        //2.1 中文字体初始化.
        // 2.1.1 检查缓存里面字体是否已经有.
        if (!TextUtils.isEmpty(fileName)) {
            fontName = athAddFont(mMainRootPath + File.separator + "fonts/" + fileName);
            // A non-empty name that fails isValidFont is treated as a miss and falls through to
            // the default font.
            if (!AthenaUtils.isValidFont(fontName)) {
                fontName = "";
            }
        }

        if (!TextUtils.isEmpty(fontName)) {
            // The proportion is looked up by the file name from readerOptions, not by the engine
            // font name.
            TypefaceInfo typefaceInfo = getTypefaceInfoByName(typefaceInfoList, fileName);
            if (typefaceInfo != null) {
                athSetTypeFaceProportionForFont(fontName, typefaceInfo.getTypeFaceProportion());
            }
        } else {
            // 2.1.2 检查asset中默认preset字体.
            String defaultFontPath = mMainRootPath + File.separator + "fonts/fzlth.ttf";
            fontName = athAddFont(defaultFontPath);
            // An empty name means the default file isn't on disk yet, so it is copied from assets
            // and added a second time.
            if (TextUtils.isEmpty(fontName)) {
                // 2.1.3 写入数据
                File file = new File(defaultFontPath);
                File dir = file.getParentFile();
                boolean dirAvailable = dir.exists() || dir.mkdirs();
                if (dirAvailable) {
                    // writeFont swallows IO errors, so the retry below is the only failure check;
                    // an empty result leads to the "" return.
                    writeFont(context, file);
                }
                fontName = athAddFont(defaultFontPath);
            }

            if (!TextUtils.isEmpty(fontName)) {
                // Records the fallback in the user's options, so later calls such as
                // getWesternName load the default file directly.
                readerOptions.setFontFileName("fzlth.ttf");
                TypefaceInfo typefaceInfo = getTypefaceInfoByName(typefaceInfoList, "fzlth.ttf");
                if (typefaceInfo != null) {
                    athSetTypeFaceProportionForFont(fontName, typefaceInfo.getTypeFaceProportion());
                }
            } else {
                fontName = "";
            }
        }
        return fontName;
    }

    /**
     * Returns the first entry whose file name matches, or null for a null list or no match;
     * TextUtils.equals also accepts null names.
     */
    private TypefaceInfo getTypefaceInfoByName(List<TypefaceInfo> typefaceInfoList, String fileName) {
        if (typefaceInfoList != null) {
            for (TypefaceInfo info : typefaceInfoList) {
                if (TextUtils.equals(info.getFontFileName(), fileName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Every western font is added in list order, but the first non-empty name wins. For example,
     * if the user font yields "" and the list gives "A" then "B", the result is "A", and "B" is
     * still loaded.
     */
    private String getWesternName(ReaderOptions readerOptions, String fontPath) {
        String westenName = "";

        //2.2 西文字体初始化.
        LinkedList<String> list = new LinkedList<String>(Arrays.asList(ThemeRegistry.westernFonts));
        if (!TextUtils.isEmpty(readerOptions.getFontFileName())) {
            westenName = athAddFont(mMainRootPath + File.separator + "fonts/" + readerOptions.getFontFileName());
        }
        for (String fontFileName : list) {
            String fontName = athAddFont(fontPath + fontFileName);
            westenName = TextUtils.isEmpty(westenName) ? fontName : westenName;
        }
        return westenName;
    }

    /**
     * An empty typeface path rebuilds both fonts from readerOptions just as initEngine does.
     * Otherwise the single font at that path replaces both CJK and western text and takes its own
     * proportion; if athAddFont returns "", nothing is changed.
     */
    public void setForceReplaceFonts(TypefaceInfo info, String fontPath, Context context, ReaderOptions readerOptions, List<TypefaceInfo> typefaceInfoList) {
        String fontPathStr = info.getTypefacePath(context);
        if (TextUtils.isEmpty(fontPathStr)) {
            String fontName = getCjkName(context, readerOptions, typefaceInfoList);
            String westenName = getWesternName(readerOptions, fontPath);

            athSetForceReplaceFonts(fontName, westenName);

            athDeleteRef(fontName);
            athDeleteRef(westenName);
        } else {
            String fontName = athAddFont(fontPathStr);
            if (!TextUtils.isEmpty(fontName)) {
                athSetForceReplaceFonts(fontName, fontName);
                athSetTypeFaceProportionForFont(fontName, info.getTypeFaceProportion());
                athDeleteRef(fontName);
            }
        }
    }

    /**
     * A null style leaves the current default style in place; zoom and text scale are always
     * reapplied.
     */
    public void changeFont(DataObject.AthStyleParam style, float zoom, float txt) {
        if (style != null) {
            athSetDefaultStyle(style);
        }
        athSetZoom(zoom, txt);
    }

    /**
     * Copies the bundled default font to file in 1 MiB chunks. Errors are logged only in debug
     * builds and never reach the caller, and both streams are closed in the finally block.
     */
    private void writeFont(Context context, File file) {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = context.getAssets().open("preset/reader/fonts/fzlth.ttf");
            os = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 1024];
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
        } catch (IOException e) {
            if (DEBUG) {
                Log.e(TAG, "font init error");
            }
        } finally {
            ScreenUtils.closeSafely(is);
            ScreenUtils.closeSafely(os);
        }
    }

    public void setPlaceHolderImage(Context context, String fileName) {

        // Images are cached under a hidden folder in the main root, so the asset is copied only
        // once per file name.
        final String localPath = mMainRootPath + File.separator + ".athenaimages/" + fileName;

        File file = new File(localPath);
        if (file.exists()) {
            addPlaceHolderImgRes(localPath);
        } else {
            File dir = file.getParentFile();
            // If the folder can't be created, or the copy fails, no resource is registered and
            // nothing is reported.
            boolean dirAvailable = dir.exists() || dir.mkdirs();
            if (dirAvailable) {
                if (writeImagePlaceHolder(context, file, "preset/reader/images/" + fileName)) {
                    addPlaceHolderImgRes(localPath);
                }
            }
        }
    }

    /**
     * Registers a local image file with the engine using the fixed resType and srcType values; an
     * empty path is ignored, and the result is only logged.
     */
    private void addPlaceHolderImgRes(String path) {
        if (!TextUtils.isEmpty(path)) {
            DataObject.AthResParam athResParam = new DataObject.AthResParam();
            athResParam.resType = 5;
            athResParam.srcType = 0;
            athResParam.localPath = path;

            if (AthenaUtils.addResource(athResParam)) {
                if (DEBUG) {
                    Log.d(TAG, path + "load success");
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, path + "load failed");
                }
            }
        }
    }

    /**
     * Returns true only when the whole asset has been copied without an IOException;
     * setPlaceHolderImage registers the image only in that case.
     */
    private boolean writeImagePlaceHolder(Context context, File file, String path) {
        InputStream is = null;
        OutputStream os = null;
        boolean success = false;

        try {
            is = context.getAssets().open(path);
            os = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 1024];
            int len = 0;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
            success = true;
        } catch (IOException e) {
            if (DEBUG) {
                Log.e(TAG, "font init error");
            }
        } finally {
            ScreenUtils.closeSafely(is);
            ScreenUtils.closeSafely(os);
        }
        return success;
    }

    /**
     * Input bundle for initEngine. initEngine writes the chosen font names into styleParam, so the
     * caller's object changes.
     */
    public static class InitConfigure {

        public DataObject.AthClearCanvasParam canvasParam;

        public DataObject.AthStyleParam styleParam;

        public String resDir;

        public int width;

        public int height;

        public int dpiX;

        public int dpiY;

        public String cacheDir;

        public float zoom;

        public float txt;

        /**
         * Option ids mapped to their values; each pair is passed to athSetEnumOption.
         */
        public HashMap<Integer, Integer> setEnumOption;

        /**
         * Folder prefix joined directly to the theme font file names, so it needs its own trailing
         * separator.
         */
        public String fontPath;

        public InitConfigure(String resDir, String cacheDir, String fontPath, int width, int height, int dpiX, int dpiY, float zoom, float txt,
                HashMap<Integer, Integer> setEnumOption, DataObject.AthStyleParam styleParam, DataObject.AthClearCanvasParam canvasParam) {
            this.resDir = resDir;
            this.cacheDir = cacheDir;
            this.fontPath = fontPath;
            this.width = width;
            this.height = height;
            this.dpiX = dpiX;
            this.dpiY = dpiY;
            this.zoom = zoom;
            this.txt = txt;
            this.setEnumOption = setEnumOption;
            this.styleParam = styleParam;
            this.canvasParam = canvasParam;
        }
    }

    /**
     * The result of initEngine: fontName is non-null only when initResultStatus is INIT_SUCCESS.
     */
    public static class InitResult {

        public String fontName;

        public int initResultStatus;

        public InitResult(String fontName, int initResultStatus) {
            this.fontName = fontName;
            this.initResultStatus = initResultStatus;
        }
    }

    /**
     * Must be called before initEngine or the font and image methods, because their paths are
     * concatenated from this value.
     */
    public void setMainRootPath(String path) {
        mMainRootPath = path;
    }
}
