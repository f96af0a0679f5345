package com.alibaba.idst.nls.tts;

/**
 * Called once per init attempt with its result.
 */
public interface InitTtsListener {
	
	/**
	 * Init TTS engine finished
	 * @param result 0-success; -1-fail, need init TTS engine again;
	 */
	public void onInitFinished(int result);
}
