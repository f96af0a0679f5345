/*
 * Holds one downloadable font's metadata, which Gson fills through the @SerializedName keys, plus
 * its download progress on the device. downLoadState, downloadUri and downloadPercent are updated
 * by whatever drives the download, and clearDownloadInfo puts all three back to their starting
 * values. getTypefacePath gives the on-device location of the font file, built from the app data
 * directory and fontFileName.
 */
package com.melnetro.android.reader.model;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.melnetro.android.utils.DeviceUtils;
import com.melnetro.android.core.downloads.api.DownloadState;

import java.io.File;
import java.io.Serializable;

public class TypefaceInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java-serialized copies readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 11L;
	//id
	@SerializedName("fontId")
	private String fontId;

	//字体名称
	@SerializedName("fontName")
	private String fontName;

	//字体文件大小
	@SerializedName("fileSize")
	private long fileSize;

    //更新时间
	@SerializedName("updateTime")
	private long updateTime;

	//字体url
	@SerializedName("fontUrl")
	private String fontUrl;

	//白天模式icon
	@SerializedName("fontImgDay")
	private String fontImgDay;

	//夜间模式icon
	@SerializedName("fontImgNight")
	private String fontImgNight;

	/**
	 * getTypefacePath uses this name, as it stands, as the file name inside the fonts/ folder, so
	 * it must include whatever extension the stored file has.
	 */
	@SerializedName("fontFileName")
	private String fontFileName;

	//文件后缀名
	@SerializedName("fontFileExt")
	private String fontFileExt;

	//字体全名
	@SerializedName("fullName")
	private String fullName;

	@SerializedName("typeFaceProportion")
	private float typeFaceProportion;

	@SerializedName("nameCodes")
	private String nameCodes;

	@SerializedName("fullNameCodes")
	private String fullNameCodes;

	//下载的状态
	@SerializedName("downLoadState")
	private DownloadState.State downLoadState = DownloadState.State.NOT_START;

	//下载的uri
	private transient Uri downloadUri;

	//下载进度
	private int downloadPercent;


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
	 * Resets to the same state a newly built object has: NOT_START, no Uri and 0 percent. The
	 * font's metadata fields are left untouched.
	 */
	public void clearDownloadInfo() {
		downLoadState = DownloadState.State.NOT_START;
		downloadUri = null;
		downloadPercent = 0;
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
	 * For example, if fontFileName is "a.ttf", the result is the app data dir, then
	 * File.separator, then "fonts/a.ttf". A null file name gives the literal text "null".
	 */
	public String getTypefacePath(Context context) {
		return DeviceUtils.getAppDataDir(context)+File.separator+ "fonts/" + getFontFileName();
	}
}
