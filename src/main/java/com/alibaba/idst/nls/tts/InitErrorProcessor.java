package com.alibaba.idst.nls.tts;

/**
 * Recovery hook after a failed init. The shown implementations copy one named file from resPath
 * into path.
 */
public interface InitErrorProcessor {

	/**
	 * @param path dict install path
	 * @param resPath dict resource path(asset, sdk)
	 */
	public void process(String path, String resPath);
	
}
