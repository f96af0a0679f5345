/*
 * Holds the handler message ids, plus the SharedPreferences file and key that FileUtil uses to
 * track the installed TTS data version.
 */
package com.alibaba.idst.nls.tts;

public interface Constants {

	public static interface MsgId {
		int MSG_INIT = 0;
		int MSG_PRODUCE_DATA = 3;
	}

	public static interface PreConstants {
		String ALITTS_PREFS = "AliTTS";
		String PREF_VERSION = "version";
	}

	public static interface ErrorReason {
	}
}
