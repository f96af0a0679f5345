/*
 * Sets up and reconfigures the Athena rendering engine that this class extends, mainly by choosing
 * and loading fonts and registering placeholder images. The initEngine method runs a fixed
 * sequence of engine calls: engine start, line and font sizing, font loading, screen, zoom, enum
 * options and default style. It stops at the first failing step and reports it as an InitResult
 * code. Font and image files live under mMainRootPath, so setMainRootPath must be called first.
 * When the bundled default font fzlth.ttf or a placeholder image is missing on disk, it is copied
 * out of the app assets before the engine loads it.
 */
package com.bravadex.tmreader.reader.core.athena.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.athena.Athena;
import com.bravadex.athena.DataObject;
import com.bravadex.tmreader.reader.ReaderConstants;
import com.bravadex.tmreader.reader.ReaderSettings;
import com.bravadex.tmreader.reader.core.athena.TimeTickListener;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.util.IoUtils;
import com.melnetro.android.BatteryLevelListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 操作引擎管理类
 */
public class OperateEngine extends Athena {
    public static final String TAG = "OperateEngine";

    private static final boolean DEBUG = BatteryLevelListener.DEBUG;

    /**
     * Result codes for InitResult; each error code names the initEngine step that returned false.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_ERROR_ENGINE = 1;
    public static final int INIT_ERROR_FONT = 2;
    public static final int INIT_ERROR_SCREEN = 3;
    public static final int INIT_ERROR_STYLE = 4;
    public static final int INIT_ERROR_CANVAS = 5;
    public static final int INIT_ERROR_ENUMOPTION = 6;
    public static final int INIT_ERROR_ZOOM = 7;

    /**
     * Root directory for the fonts/ and .athenaimages/ folders; every path built in this class is
     * prefixed with it.
     */
    public String mMainRootPath;
    
    /**
     * 初始化AthenaSDK引擎实例
     *
     * @param context 上下文
     * @param configure 初始化Athena的必要参数
     * @param settings 系统配置参数
     * @param systemFonts 可用的字体信息
     * @return 初始化结果
     */
    public InitResult initEngine(final Context context,
            final InitConfigure configure,
            final ReaderSettings settings,
            final List<TypefaceInfo> systemFonts) {
        // Engine start must succeed before any other ath* call; on failure nothing else is
        // configured.
        if(!athInitEngine(configure.resDir, configure.cacheDir)) {
            return new InitResult(null,INIT_ERROR_ENGINE);
        } else {
            TimeTickListener.setDefaultOptions(settings.getDefaultOptions());
            athSetLineHeightScale(settings.getLineHeightScale());
            athSetBaseFontSize(settings.getBaseFontSize());

            // The CJK name is resolved before the Western one. Both helpers add fonts to the
            // engine as a side effect, so the user's font is loaded twice here.
            String cJKFontName = getCjkName(context, settings, systemFonts);
            String westenFontName = getWesternName(settings, configure.fontPath);
            String westenFont;
            int length = ReaderConstants.FONT_FILES.length;
            // 加载全部字体文件
            for (int i = 0; i < length; i++) {
                westenFont = ReaderConstants.FONT_FILES[i];
                athAddFont(configure.fontPath + westenFont);
            }
            // A missing CJK font is fatal because the default style below needs fontCJK. A missing
            // Western name is passed on as an empty string.
            if (TextUtils.isEmpty(cJKFontName)) {
               return new InitResult(null,INIT_ERROR_FONT);
            }
            configure.styleParam.fontCJK = cJKFontName;
            configure.styleParam.fontWesten = westenFontName;
            athDeleteRef(cJKFontName);
            athDeleteRef(westenFontName);
            if(!athSetScreen(configure.width, configure.height, configure.dpiX, configure.dpiY)){
                return new InitResult(null,INIT_ERROR_SCREEN);
            }

            if (!athSetZoom(configure.zoom, configure.txt)) {
                return new InitResult(null,INIT_ERROR_ZOOM);
            }

            // Options are applied in the map's iteration order, and the first rejected key/value
            // pair aborts initialisation.
            for(Map.Entry<Integer, Integer> entry : configure.setEnumOption.entrySet()){
                if(!athSetEnumOption(entry.getKey(), entry.getValue())){
                    return new InitResult(null,INIT_ERROR_ENUMOPTION);
                }
            }

            if(!athSetDefaultStyle(configure.styleParam)){
                return new InitResult(null,INIT_ERROR_STYLE);
            }

            // On success the result carries the CJK font name; every error result carries null.
            return new InitResult(cJKFontName,INIT_SUCCESS);
        }
    }

    /**
     * Returns the engine name of the CJK font. The bundled default is always loaded first as a
     * fallback, and a user-selected file replaces it only when it is non-empty, is not the default
     * file and loads to a name that isValidFontName accepts.
     */
    private String getCjkName(final Context context, ReaderSettings settings,
            final List<TypefaceInfo> systemFonts) {
        String cJKFontName = addDefaultFont(context);
        // 加载字体
        String fontFileName = settings.getFontFileName();
        String addedFontName;
        // 字体文件名不为空和不为默认字体方正兰亭黑，需要加载存储的字体文件
        if (!TextUtils.isEmpty(fontFileName)
                && !TextUtils.equals(fontFileName, "fzlth.ttf")
                && TimeTickListener.isValidFontName(addedFontName = athAddFont(mMainRootPath + File.separator
                        + "fonts/" + fontFileName))) {
            cJKFontName = addedFontName;
        } else {
            // 使用默认的方正兰亭黑的字体
            fontFileName = "fzlth.ttf";
        }
        // An empty name means even the default font could not be loaded, so no properties or
        // replacement are set and the empty name is returned.
        if (!TextUtils.isEmpty(cJKFontName)) {
            TypefaceInfo info = getTypefaceInfoByName(systemFonts,fontFileName);
            if (info != null) {
                float faceProportion = info.getTypeFaceProportion();
                setAthFontProperty(cJKFontName, faceProportion);
            }
            athSetForceReplaceFonts(cJKFontName,cJKFontName);
        }
        return cJKFontName;
    }

    /**
     * Builds the option bits passed to athSetFontParams. Bit 2 marks names like "dfxyz std", and
     * length > 6 demands at least one character between "df" and " std", so "df std" itself is
     * excluded. Bit 1 marks a positive proportion. For example, name "dfxyz std" with proportion
     * 0.9 gives optBits 3.
     */
    private boolean setAthFontProperty(String cJKFontName,float faceProportion){
     // 以"df"开头、以" std"结尾的字体名需设置对应标识位
        int optBits = 0;
        DataObject.AthFontParam fontParam = new DataObject.AthFontParam();

        if (cJKFontName != null && cJKFontName.length() > 6
                && cJKFontName.startsWith("df") && cJKFontName.endsWith(" std")) {
            optBits |= 2;
        }
        if(faceProportion > 0){
            optBits |= 1;
            fontParam.faceProportion= faceProportion;
        }
        fontParam.optBits = optBits;
        return athSetFontParams(cJKFontName, fontParam);
    }

    /**
     * Loads fzlth.ttf from the root fonts folder. If the engine returns no name, the file is
     * copied from assets and loaded once more. If the folder cannot be created, the empty result
     * is returned unchanged.
     */
    private String addDefaultFont(final Context context) {
        // 加载默认字体方正兰亭黑
        String path = mMainRootPath + File.separator
                + "fonts/fzlth.ttf";
        String cJKFontName = athAddFont(path);
        if(TextUtils.isEmpty(cJKFontName)){
            File src = new File(path);
            File parent = src.getParentFile();
            // exists() short-circuits, so mkdirs() runs only when the folder is missing.
            if (parent.exists() || parent.mkdirs()) {
                writeDefaultFontToSdcard(context, src);
                cJKFontName = athAddFont(path);
            }
        }
        return cJKFontName;
    }

    /**
     * 根据字体文件名称查询相应的字体信息
     */
    private TypefaceInfo getTypefaceInfoByName(final List<TypefaceInfo> typefaceInfoList, final String fileName) {
        if (typefaceInfoList == null) {
            return null;
        }
        for (TypefaceInfo typefaceInfo : typefaceInfoList) {
            String typefaceName = typefaceInfo.getFontFileName();
            if (TextUtils.equals(typefaceName, fileName)) {
                return typefaceInfo;
            }
        }
        return null;
    }

    /**
     * Adds the selected user font (full path) followed by every bundled Western file (relative to
     * fontPath). It returns the name from the first add that yields a non-empty result, while
     * still loading the rest.
     */
    private String getWesternName(ReaderSettings settings, String fontPath){
        String westenFontName = "";
        List<String> westenFontList = new LinkedList<String>(
                Arrays.asList(ReaderConstants.WESTERN_FONT_FILES));
        boolean selectedFirst = !TextUtils.isEmpty(settings.getFontFileName());
        if (selectedFirst) {
            // 已选择的字体放在首位加载
            westenFontList.add(
                    0,
                    mMainRootPath + File.separator
                            + "fonts/"
                            + settings.getFontFileName());
        }
        for (String westenFont : westenFontList) {
            // selectedFirst is true only on the first pass and only when a user font was
            // prepended, so that entry alone is used as an absolute path.
            String westenName = athAddFont(selectedFirst ? westenFont : fontPath + westenFont);
            selectedFirst = false;
            if (TextUtils.isEmpty(westenFontName)) {
                westenFontName = westenName;
            }
        }
        return westenFontName;
    }
    
    /**
     * 设置Athena 中强制替换的字体
     */
    public void setForceReplaceFonts(final TypefaceInfo info,String fontPath,Context context, ReaderSettings settings,
            final List<TypefaceInfo> systemFonts){
        // Ensures fzlth.ttf exists on disk before getCjkName may need it as the fallback.
        checkDefaultFontFile(context);
        String fontFilePath = info.getTypefacePath(context);
        // An empty typeface path falls back to the fonts chosen in settings. That branch uses
        // separate CJK and Western replacement names, while the other branch uses one name for
        // both.
        if (TextUtils.isEmpty(fontFilePath)){
            // 获取当前的字体信息
            String cJKFontName = getCjkName(context,settings,systemFonts);
            String westenFontName = getWesternName(settings, fontPath);
            athSetForceReplaceFonts(cJKFontName,westenFontName);
            athDeleteRef(cJKFontName);
            athDeleteRef(westenFontName);
        }else{
            // 加载字体
            String cJKFontName = athAddFont(fontFilePath);
            // 加载失败删除该字体
            if (!TextUtils.isEmpty(cJKFontName)){
                setAthFontProperty(cJKFontName,info.getTypeFaceProportion());
                // 根据用户选择的字体设置ATHeng 强制替换字体
                athSetForceReplaceFonts(cJKFontName,cJKFontName);
                athDeleteRef(cJKFontName);
            }else{
                //删除不可用字体文件
                new File(fontFilePath).delete();
            }

        }
    }
    /**
     * A null style keeps the current default style, but the zoom is always applied.
     */
    protected void changeFont(DataObject.AthStyleParam styleParams,float zoomX,float zoomY){
        if (styleParams != null){
            athSetDefaultStyle(styleParams);
        }
        athSetZoom(zoomX, zoomY);
    }

        /**
         * 检查默认字体文件是否存在，如果不存在则释放出来
         */
    private void checkDefaultFontFile(Context context) {
                String path = mMainRootPath + File.separator
                        + "fonts/fzlth.ttf";
                File src = new File(path);
                if (!src.exists()) {
                    File parent = src.getParentFile();
                    if (parent.exists() || parent.mkdirs()) {
                        writeDefaultFontToSdcard(context, src);
                    }
                }
            }

         /**
          * 将默认字体方正兰亭黑写入到sdcard
          */
       private void  writeDefaultFontToSdcard(Context context, File destFile) {
         InputStream is = null;
         OutputStream os = null;
         try {
             is = context.getAssets().open("preset/reader/fonts/fzlth.ttf");
             os = new FileOutputStream(destFile);
             int buffersize = 1024 * 1024;
             byte[] buffer = new byte[buffersize];
             int length = -1;
             while((length = is.read(buffer,0,buffer.length)) != -1){
                 os.write(buffer,0,length);
             }
         } catch (IOException e) {
             if (DEBUG) {
                 Log.e(TAG, "font init error");
             }
         }finally{
             IoUtils.closeSafely(is);
             IoUtils.closeSafely(os);
         }
     }

       /**
        * 设置占位图片名称
        */
       public void setPlaceHolderImage(Context context,String imageName){
        String path = mMainRootPath + File.separator
                + ".athenaimages/" + imageName;
        File src = new File(path);
        if (src.exists()){
            // 已经有这个图片
            addPlaceHolderImgRes(path);
        }else{
            File parent = src.getParentFile();
            // 当图片缓存目录不存在时，创建之
            if (parent.exists() || parent.mkdirs()) {
                if (writeImagePlaceHolder(context, src, "preset/reader/images/" + imageName)){
                    addPlaceHolderImgRes(path);
                }
            }
        }
       }
       
       /**
        * Registers a local file through TimeTickListener.addResource. The outcome is only logged,
        * so a failed registration is invisible to callers.
        */
       private void addPlaceHolderImgRes(String path){
           if (TextUtils.isEmpty(path)) return;
           DataObject.AthResParam input = new DataObject.AthResParam();
           input.resType = 5;
           input.srcType = 0;
           input.localPath = path;
           if (TimeTickListener.addResource(input)) {
               if (DEBUG){
                   Log.d(TAG,path + "load success");
               }
           } else {
               if (DEBUG){
                   Log.e(TAG,path + "load failed");
               }
           }
       }
       
       /**
        * Returns true only after the whole asset has been copied. Any IOException, including a
        * missing asset, yields false.
        */
       private boolean  writeImagePlaceHolder(Context context, File destFile,String fileName) {
           InputStream is = null;
           OutputStream os = null;
           try {
               is = context.getAssets().open(fileName);
               os = new FileOutputStream(destFile);
               int buffersize = 1024 * 1024;
               byte[] buffer = new byte[buffersize];
               int length = -1;
               while((length = is.read(buffer,0,buffer.length)) != -1){
                   os.write(buffer,0,length);
               }
             return true;
           } catch (IOException e) {
               if (DEBUG) {
                   Log.e(TAG, "font init error");
               }
           }finally{
               IoUtils.closeSafely(is);
               IoUtils.closeSafely(os);
           }
        return false;
       }
        /**
         * Must be called before initEngine, setForceReplaceFonts or setPlaceHolderImage, because
         * they all build paths from this value.
         */
        public void setMainRootPath(String mainRootPath){
            mMainRootPath = mainRootPath;
        }

    /**
     * Carries the outcome of initEngine: a status from the INIT_ constants and, on success only,
     * the loaded CJK font name.
     */
    public static class InitResult{
       public String fontName;
       public int initResultStatus;
       public InitResult(String fontName,int initResultStatus){
           this.fontName = fontName;
           this.initResultStatus = initResultStatus;
       }
    }
    /**
     * Bundles the inputs to initEngine. zoom and txt go to athSetZoom, and initEngine writes the
     * chosen CJK and Western names into styleParam before applying it.
     */
    public static class InitConfigure{
       public String resDir;
       public String cacheDir;
       public String fontPath;
       public int width;
       public int height;
       public int dpiX;
       public int dpiY;
       public float zoom;
       public float txt;
       /**
        * Must not be null, because initEngine iterates over it; an empty map simply sets no
        * options.
        */
       public HashMap<Integer, Integer> setEnumOption;
       public DataObject.AthStyleParam styleParam;
       public DataObject.AthClearCanvasParam canvasParam;
        
   public InitConfigure(String resDir,
           String cacheDir,
           String fontPath,
           int width,
           int height,
           int dpiX,
           int dpiY,
           float zoom,
           float txt,
           HashMap<Integer, Integer> setEnumOption,
           DataObject.AthStyleParam styleParam,
           DataObject.AthClearCanvasParam canvasParam){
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
}
