/*
 * Holds static settings that ImageLoader.getInstance reads while it first builds the loader, so
 * they must be set before that call; later changes do not reach an existing instance.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.DebugConfig;
import com.bravadex.android.core.imageloader.R;

/**
 * 图片加载的公共配置
 */
public class ImageLoaderConfig {

	private static Context sAppContext;

	private static String diskCachePath;
	
	private static String diskFullMessage;

	private static boolean bitmapRecycleEnabled = true;

	private static boolean memoryCacheEnabled = true;
	
	public static String getDiskFullMessage(){
		// An empty or unset message is loaded from a string resource, which needs setAppContext to
		// have been called first.
		if(TextUtils.isEmpty(diskFullMessage)){
			diskFullMessage = sAppContext.getString(R.string.image_disk_cache_full);
		}
		return diskFullMessage;
	}
	
	public static void setDiskFullMessage(String msg){
		diskFullMessage = msg;
	}

	/**
	 * 设置是否输出调试log
	 *
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
		// Classes that copy DebugConfig.DEBUG into static final fields read it once when they are
		// initialized, so call this before they load.
		DebugConfig.DEBUG = isDebug;
	}

	/**
	 * 获取设置的application context
	 */
	public static Context getAppContext() {
		return sAppContext;
	}

	/**
	 * 需要设置application context
	 *
	 * @param context
	 */
	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	/**
	 * 获取设置的磁盘缓存路径
	 */
	public static String getDiskCachePath() {
		return diskCachePath;
	}

	/**
	 * 获取是否使用位图的回收
	 */
	public static boolean isBitmapRecycleEnabled() {
		return bitmapRecycleEnabled;
	}

	/**
	 * 获取是否开启内存缓存
	 */
	public static boolean isMemoryCacheEnabled() {
		return memoryCacheEnabled;
	}
}
