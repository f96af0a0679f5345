/*
 * Serializable description of a downloadable font that Gson fills through the SerializedName keys,
 * plus local download progress. Download state, percent and Uri are client-side, and
 * clearDownloadInfo resets all three together. The Uri is transient, so it is lost when the object
 * is serialized. getTypefacePath builds the file location from the app root and fontFileName, the
 * same fonts folder that ReaderDisplayManager reads.
 */
package com.bravadex.tmreader.reader.model;

import android.content.Context;
import android.net.Uri;

import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.util.AppPaths;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

/**
 * 字体信息
 */
public class TypefaceInfo implements Serializable {
    /**
     * A fixed value keeps serialized copies readable after compatible class changes, while
     * changing it makes older streams fail to load.
     */
    private static final long serialVersionUID = 11L;
    /** 字体ID */
    @SerializedName("fontId")
    private String fontId;

    /** 字体显示名称 */
    @SerializedName("fontName")
    private String fontName;

    /** 字体包下载路径 */
    @SerializedName("fontUrl")
    private String fontUrl;

    /** 字体包名 */
    @SerializedName("fontFileName")
    private String fontFileName;

    @SerializedName("fontFileExt")
    private String fontFileExt;

    /** 编码 */
    @SerializedName("nameCodes")
    private String nameCodes;

    @SerializedName("fullNameCodes")
    private String fullNameCodes;

    @SerializedName("fullName")
    private String fullName;

    /**
     * Raw float from the JSON, 0 when absent; no unit or range is applied here.
     */
    @SerializedName("typeFaceProportion")
    private float typeFaceProportion;

    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    private long updateTime;

    /**
     * 文件大小
     */
    @SerializedName("fileSize")
    private long fileSize;
    /**
     * 字体预览图路径 (白天)
     */
    @SerializedName("fontImgDay")
    private String fontImgDay;

    /**
     * 字体预览图路径 (夜间)
     */
    @SerializedName("fontImgNight")
    private String fontImgNight;

    @SerializedName("assetsPath")
    private String assetsPath;

    /**
     * Gson builds the object through the implicit no-arg constructor, so JSON without this key
     * leaves NOT_START.
     */
    @SerializedName("downLoadState")
    private DownloadState.State downLoadState = DownloadState.State.NOT_START;

    /**
     * Not annotated, so Gson maps it by the field name; the setter enforces no range.
     */
    private int downloadPercent;

    /**
     * transient: skipped by Java serialization and by Gson's default exclusion, so it is null
     * after either kind of reload.
     */
    private transient Uri downloadUri;

    public String getFontId() {
        return fontId;
    }

    public String getFontName() {
        return fontName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public String getFontImgDay() {
        return fontImgDay;
    }

    public String getFontImgNight() {
        return fontImgNight;
    }

    public DownloadState.State getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(DownloadState.State downLoadState) {
        this.downLoadState = downLoadState;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    /**
     * Returns the download fields to their initial values and keeps the identity, URL and file
     * name fields.
     */
    public void clearDownloadInfo(){
        this.downLoadState = DownloadState.State.NOT_START;
        this.downloadUri = null;
        this.downloadPercent = 0;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public float getTypeFaceProportion() {
        return typeFaceProportion;
    }

    public String getNameCodes() {
        return nameCodes;
    }

    public String getFullNameCodes() {
        return fullNameCodes;
    }

    public String getFontFileExt() {
        return fontFileExt;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public void setFontImgDay(String fontImgDay) {
        this.fontImgDay = fontImgDay;
    }

    public void setFontImgNight(String fontImgNight) {
        this.fontImgNight = fontImgNight;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public void setFontFileExt(String fontFileExt) {
        this.fontFileExt = fontFileExt;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setTypeFaceProportion(float typeFaceProportion) {
        this.typeFaceProportion = typeFaceProportion;
    }

    public void setNameCodes(String nameCodes) {
        this.nameCodes = nameCodes;
    }

    public void setFullNameCodes(String fullNameCodes) {
        this.fullNameCodes = fullNameCodes;
    }

    public Uri getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(Uri downloadUri) {
        this.downloadUri = downloadUri;
    }

    /**
     * Root path, separator, "fonts/" and file name are concatenated. On Android a root "R" and
     * "a.ttf" give "R/fonts/a.ttf", and a null file name gives a path ending in "fonts/null".
     */
    public String getTypefacePath(Context context) {
        return AppPaths.getRootPath(context) + File.separator + "fonts/" + getFontFileName();
    }
}
