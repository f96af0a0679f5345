/*
 * Declares a source that loads a URL with extra request headers and passes the loaded data of type
 * T to a DataCallback.
 */
package com.bravadex.android.core.imageloader.fetch;

import java.util.Map;

/**
 * 数据获取
 */
public interface DataFetcher<T> {

	/**
	 * 加载数据
	 */
	public abstract boolean loadData(String url, Map<String, String> headers, DataCallback<T> callback);

	public static interface DataCallback<T> {
		/**
		 * 返回T结束
		 */
		public abstract boolean onDataReady(T data);
	}
}
