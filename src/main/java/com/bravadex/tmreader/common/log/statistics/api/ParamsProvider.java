/*
 * Callback that adds common key-value parameters into a given map.
 */
package com.bravadex.tmreader.common.log.statistics.api;

import java.util.Map;

public interface ParamsProvider {
	
	/**
	 * @param params 要加入的参数集
	 */
	void fillParams(Map<String,String> params);
}
