package com.bravadex.android.core.imageloader.api;

import com.bravadex.android.core.imageloader.result.LoadResult;

/**
 * 图片加载的回调接口
 */
public interface LoadCallback {

	/**
	 * 结果回调
	 * 
	 * @param requestData
	 * @param result
	 *            结果对象
	 */
	void onComplete(final Object requestData, final LoadResult result);
}
