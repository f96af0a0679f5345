/*
 * Keeps a process-wide list of reader fonts, parsed once from a built-in JSON array, and tracks
 * whether each font file is present locally. refreshDownloadStates matches each entry against the
 * disk, copies fonts that ship as assets, and restores unfinished downloads recorded in the
 * download table. downloadTypeface enqueues or resumes a download into a temporary file, and the
 * shared listener renames that file into place on completion. applyCurrentTypeface falls back to
 * the preset font when the chosen one is not downloaded. All methods work on the same static list
 * and change its TypefaceInfo objects in place.
 */
package com.bravadex.tmreader.reader.font;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.app.BaseApplication;

import com.bravadex.tmreader.common.downloads.api.DownloadListener;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadRequest;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.database.TypefaceDownloadTable;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.util.AppPaths;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.reader.api.ReaderPresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TypefaceManager {

    /**
     * Null until the first getTypefaces call. After that the same list instance is returned, and
     * the other methods update its entries' download state in place.
     */
    private static List<TypefaceInfo> typefaces;

    /**
     * One listener instance is subscribed for every download. It therefore finds the font by
     * comparing the completed state's Uri with each entry's download Uri.
     */
    private static DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStateChanged(DownloadState state) {
            if (state.isCompleted()) {
                for (TypefaceInfo typefaceInfo : getTypefaces()) {
                    if (typefaceInfo.getDownloadUri() != null && typefaceInfo.getDownloadUri().equals(state.getUri())) {
                        File tempFile = new File(state.getPath());
                        File file = new File(typefaceInfo.getTypefacePath(BaseApplication.getAppContext()));
                        // The download lands in a temporary file. The entry becomes DOWNLOADED
                        // only if moving that file to the final typeface path succeeds; otherwise
                        // its state is left as it was.
                        if (tempFile.renameTo(file)) {
                            //完成下载
                            typefaceInfo.setDownLoadState(DownloadState.State.DOWNLOADED);
                        }
                    }
                }
            }
        }
    };

    public static List<TypefaceInfo> getTypefaces() {
        if (typefaces == null) {
            Type type = new TypeToken<ArrayList<TypefaceInfo>>() {
            }.getType();
            // The array has seven entries. The first two carry an assetsPath and ship with the
            // app; the other five carry a fontUrl and must be downloaded. Numeric-looking fields
            // such as fileSize are JSON strings, and the downloadable entries' fontFileName values
            // have no extension.
            List<TypefaceInfo> clist = new Gson().fromJson("[      {            \"fontId\": \"fzlth\",            \"fontName\": \"默认字体\",            \"fontFileName\": \"fzlth.ttf\",            \"assetsPath\": \"preset/reader/fonts/fzlth.ttf\",            \"fontImgDay\": \"\",            \"fontImgNight\": \"\",            \"fileSize\": \"6846680\",            \"updateTime\": \"1492678335\",            \"fontFileExt\": \"ttf\",            \"fullName\": \"默认字体\",            \"typeFaceProportion\": \"0.9\"      },      {            \"fontId\": \"54\",            \"fontName\": \"华康宋\",            \"fontFileName\": \"SongtiHKW7.otf\",            \"assetsPath\": \"flutter_assets/assets/fonts/SongtiHKW7.otf\",            \"fileSize\": \"3309140\",            \"updateTime\": \"1492675555\",            \"fontFileExt\": \"otf\",            \"fullName\": \"华康宋体\",            \"typeFaceProportion\": \"0.9\",            \"nameCodes\": \"\u4ed0\u4ed1\u4ed2\u4ed3\",            \"fullNameCodes\": \"\u4ed0\u4ed1\u4ed2\u4ed3\"      },      {            \"fontId\": \"FZNewKai-Z03S\",            \"fontName\": \"新楷体\",            \"fontFileName\": \"FZXKTJW\",            \"fontUrl\": \"https://download.example/font/package/FZXKTJW.TTF\",            \"fileSize\": \"5574592\",            \"updateTime\": \"1492672863\",            \"fontFileExt\": \"ttf\",            \"fullName\": \"方正新楷体\",            \"typeFaceProportion\": \"0.9\",            \"nameCodes\": \"\u4e42\u4e43\u4e44\",            \"fullNameCodes\": \"\u4e40\u4e41\u4e42\u4e43\u4e44\"      },{\n" +
                    "    \"fontId\": \"hk_gbt_std_w2\",\n" +
                    "    \"fontName\": \"华康钢笔体\",\n" +
                    "    \"fontFileName\": \"hk_gbt_std_w2\",\n" +
                    "    \"fontUrl\": \"https://download.example/font/package/hk_gbt_std_w2.otf\",\n" +
                    "    \"fontImgDay\": \"\",\n" +
                    "    \"fontImgNight\": \"\",\n" +
                    "    \"fileSize\": \"5607396\",\n" +
                    "    \"updateTime\": \"1542620473\",\n" +
                    "    \"fontFileExt\": \"otf\",\n" +
                    "    \"fullName\": \"华康钢笔体\",\n" +
                    "    \"typeFaceProportion\": \"0.9\",\n" +
                    "    \"nameCodes\": \"\u4ee0\u4ee1\u4ee2\u4ee3\u4ee4\",\n" +
                    "    \"fullNameCodes\": \"\u4ee0\u4ee1\u4ee2\u4ee3\u4ee4\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"fontId\": \"hk_szt_std_w5\",\n" +
                    "    \"fontName\": \"华康手札体\",\n" +
                    "    \"fontFileName\": \"hk_szt_std_w5\",\n" +
                    "    \"fontUrl\": \"https://download.example/font/package/hk_szt_std_w5.otf\",\n" +
                    "    \"fontImgDay\": \"\",\n" +
                    "    \"fontImgNight\": \"\",\n" +
                    "    \"fileSize\": \"7243296\",\n" +
                    "    \"updateTime\": \"1542620685\",\n" +
                    "    \"fontFileExt\": \"otf\",\n" +
                    "    \"fullName\": \"华康手札体\",\n" +
                    "    \"typeFaceProportion\": \"0.9\",\n" +
                    "    \"nameCodes\": \"\u4ea0\u4ea1\u4ea2\u4ea3\u4ea4\",\n" +
                    "    \"fullNameCodes\": \"\u4ea0\u4ea1\u4ea2\u4ea3\u4ea4\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"fontId\": \"rzgf_zyt\",\n" +
                    "    \"fontName\": \"锐字工房准圆体\",\n" +
                    "    \"fontFileName\": \"rzgf_zyt\",\n" +
                    "    \"fontUrl\": \"https://download.example/font/package/rzgf_zyt.ttf\",\n" +
                    "    \"fontImgDay\": \"\",\n" +
                    "    \"fontImgNight\": \"\",\n" +
                    "    \"fileSize\": \"4724188\",\n" +
                    "    \"updateTime\": \"1542620962\",\n" +
                    "    \"fontFileExt\": \"ttf\",\n" +
                    "    \"fullName\": \"锐字工房准圆体\",\n" +
                    "    \"typeFaceProportion\": \"0.9\",\n" +
                    "    \"nameCodes\": \"\u4f40\u4f41\u4f42\u4f43\u4f44\u4f45\u4f46\",\n" +
                    "    \"fullNameCodes\": \"\u4f40\u4f41\u4f42\u4f43\u4f44\u4f45\u4f46\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"fontId\": \"zzgf_yyt\",\n" +
                    "    \"fontName\": \"造字工房悦圆体\",\n" +
                    "    \"fontFileName\": \"zzgf_yyt\",\n" +
                    "    \"fontUrl\": \"https://download.example/font/package/zzgf_yyt.ttf\",\n" +
                    "    \"fontImgDay\": \"\",\n" +
                    "    \"fontImgNight\": \"\",\n" +
                    "    \"fileSize\": \"5561284\",\n" +
                    "    \"updateTime\": \"1542621165\",\n" +
                    "    \"fontFileExt\": \"ttf\",\n" +
                    "    \"fullName\": \"造字工房悦圆体\",\n" +
                    "    \"typeFaceProportion\": \"0.9\",\n" +
                    "    \"nameCodes\": \"\u4f30\u4f31\u4f32\u4f33\u4f34\u4f35\u4f36\",\n" +
                    "    \"fullNameCodes\": \"\u4f30\u4f31\u4f32\u4f33\u4f34\u4f35\u4f36\"\n" +
                    "  }]", type);
            // The field is assigned before refreshing because refreshDownloadStates calls
            // getTypefaces again. If the field were still null, that call would parse again and
            // recurse without end.
            typefaces = clist;
            //根据本地缓存，更新下载状态
            refreshDownloadStates();
        }
        return typefaces;
    }

    /**
     * 使用当前选中的字体
     */
    public static void applyCurrentTypeface(Context context, ReaderPresenter presenter) {
        //根据本地缓存，更新下载状态
        refreshDownloadStates();
        deleteLegacyFont(context);
        // The refresh above also loads the list, which getDefaultTypeface needs because it reads
        // the field directly. The current font is found by the font family stored in the reader
        // settings.
        TypefaceInfo currentTypeface = getCurrentTypeface(context);

        //设置为当前字体为默认字体
        if (currentTypeface == null || currentTypeface.getDownLoadState() != DownloadState.State.DOWNLOADED) {
            // The presenter is told something only on this fallback path; a chosen font that is
            // present and downloaded is not applied here. A null choice, or one still downloading
            // (for example at 40 percent), switches to the preset font.
            TypefaceInfo defaultTypeface = getDefaultTypeface();
            if (defaultTypeface != null && presenter != null) {
                presenter.setTypeface(defaultTypeface);
            }
        }
    }

    /**
     * 获取默认字体
     */
    private static TypefaceInfo getDefaultTypeface() {
        // Reads the field instead of calling getTypefaces, so it returns null if the list has not
        // been loaded yet.
        if (CollectionUtils.isEmpty(typefaces)) {
            return null;
        }

        for (TypefaceInfo info : typefaces) {
            // The default is the entry with this exact file name. The result is null if no entry
            // matches.
            if (TextUtils.equals(info.getFontFileName(), "fzlth.ttf")) {
                return info;
            }
        }
        return null;
    }

    /**
     * 根据当前缓存刷新下载状态
     */
    public static void refreshDownloadStates() {
        // Each entry falls into one of three cases, checked in order: a non-empty file at its
        // typeface path, a bundled asset, or a remote font whose unfinished download may be
        // recorded in the table.
        List<TypefaceInfo> clist = getTypefaces();
        // Maps font file name to the Uri that downloadTypeface saved.
        Map<String, Uri> ulist = TypefaceDownloadTable.getInstance().getDownloadUris();
        for (TypefaceInfo typefaceInfo : clist) {
            // A zero-length file counts as missing. An asset entry that is not yet on disk gets no
            // state here. Its asset is copied, and it becomes DOWNLOADED only on a later refresh
            // that finds the file at its typeface path.
            if (isDownloaded(BaseApplication.getAppContext(), typefaceInfo)) {
                typefaceInfo.setDownLoadState(DownloadState.State.DOWNLOADED);
            } else if (!TextUtils.isEmpty(typefaceInfo.getAssetsPath())) {
                //拷贝assets字体
                ReaderFontLoader.copyFontAsset(typefaceInfo.getAssetsPath(), typefaceInfo.getFontFileName());
            } else {
                // Clearing first means a remote font with no recorded unfinished download ends up
                // with no Uri and no progress, so downloadTypeface will enqueue it afresh.
                typefaceInfo.clearDownloadInfo();
                Uri uri = ulist.get(typefaceInfo.getFontFileName());
                if (uri != null) {
                    DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
                    // A completed download whose file is not on disk is not restored. Only a state
                    // that isCompleted reports as unfinished brings back the Uri, the state and
                    // the percent.
                    if (state != null && !state.isCompleted()) {
                        typefaceInfo.setDownloadUri(uri);
                        typefaceInfo.setDownLoadState(state.getState());
                        // The cast drops any fraction, so 57.8 percent is stored as 57.
                        typefaceInfo.setDownloadPercent((int) state.getPercent());
                    }
                }
            }
        }
    }

    //判断该字体是否已经下载过
    private static boolean isDownloaded(Context context, TypefaceInfo typefaceInfo) {
        // Checks the same path that the completion listener renames the temporary file to.
        String typefacePath = typefaceInfo.getTypefacePath(context);
        File file = new File(typefacePath);
        return file.exists() && file.length() > 0L;
    }

    public static TypefaceInfo getCurrentTypeface(Context context) {
        // The setting is matched exactly against each file name. If no entry matches, the result
        // is null, which applyCurrentTypeface treats like a font that is not downloaded.
        String fontFileName = ReaderSettings.getInstance(context).getFontFamily();
        List<TypefaceInfo> clist = getTypefaces();
        if (clist == null) {
            return null;
        }
        for (TypefaceInfo info : clist) {
            if (TextUtils.equals(fontFileName, info.getFontFileName())) {
                return info;
            }
        }
        return null;
    }

    public static void downloadAllTypefaces(Context context) {
        //根据本地缓存，更新下载状态
        refreshDownloadStates();

        // The refresh above restores pending Uris and recognizes files already on disk. As a
        // result, downloadTypeface resumes unfinished downloads rather than starting duplicates,
        // and skips fonts already present. Entries without a URL, which are the bundled ones, are
        // skipped.
        List<TypefaceInfo> clist = getTypefaces();
        for (TypefaceInfo info : clist) {
            if (TextUtils.isEmpty(info.getFontUrl())) {
                continue;
            }
            downloadTypeface(context, info);
        }
    }

    /**
     * 下载字体
     */
    public static void downloadTypeface(Context context, TypefaceInfo typefaceInfo) {
        // Returns without subscribing or saving when the file is already present or the entry has
        // no URL.
        if (isDownloaded(context, typefaceInfo)) {
            return;
        }

        if (TextUtils.isEmpty(typefaceInfo.getFontUrl())) {
            return;
        }

        // A Uri is set only if a refresh restored an unfinished download or an earlier call in
        // this process set one.
        Uri uri = typefaceInfo.getDownloadUri();
        // The temporary file is the font file name plus a .temp suffix in the fonts directory,
        // e.g. rzgf_zyt.temp. The listener later renames it to the typeface path.
        String dirPath = AppPaths.getAppDirPath(context) + File.separator + "fonts/";
        String fileName = typefaceInfo.getFontFileName() + ".temp";
        File file = new File(dirPath, fileName);
        DownloadRequest request;
        // With no Uri, any leftover temporary file is stale, so it is deleted before a new request
        // is enqueued. The Uri the manager returns identifies the download from then on.
        if (uri == null) {
            if (file.exists()) {
                file.delete();
            }
            request = new DownloadRequest(DownloadRequest.parseUrl(typefaceInfo.getFontUrl()));
            request.setDestination(dirPath, fileName);
            request.setShowNotification(false);
            uri = DownloadManager.getInstance().enqueue(request);
        } else {
            DownloadState state = DownloadManager.getInstance().getDownloadState(uri);
            if (state != null) {
                // A failed download's partial file is removed, so the resumed download starts
                // without it. In any other state the file is kept.
                if (state.getState() == DownloadState.State.DOWNLOAD_FAILED && file.exists()) {
                    file.delete();
                }
            }
            //有未完成的任务，则重新下载
            DownloadManager.getInstance().resumeDownload(uri);
        }

        // Subscribing on every call, resumes included, routes completion to the shared listener.
        // The entry is marked DOWNLOADING at once, before the manager reports any progress.
        DownloadManager.getInstance().subscribe(uri, downloadListener);
        typefaceInfo.setDownloadUri(uri);
        // The entry is then saved to the download table. This lets refreshDownloadStates recover
        // the Uri, which it looks up by font file name, after the in-memory list is rebuilt.
        typefaceInfo.setDownLoadState(DownloadState.State.DOWNLOADING);

        //存入数据库缓存
        TypefaceDownloadTable.getInstance().saveTypeface(typefaceInfo);
    }

    private static void deleteLegacyFont(Context context) {
        String dirPath = AppPaths.getAppDirPath(context) + File.separator + "fonts/";
        //删除老版本字体
        File file = new File(dirPath, "DFSongGB-W5");
        if (file.exists()) {
            file.delete();
        }
    }
}
