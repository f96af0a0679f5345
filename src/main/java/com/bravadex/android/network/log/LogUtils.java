package com.bravadex.android.network.log;

import android.util.Log;

import com.bravadex.android.network.StringUtils;

public class LogUtils {
	private static String TAG_PREFIX = "BRAVADEX_NETWORK";

	/**
	 * A null or empty suffix gives the bare prefix; "BaseChecker" gives
	 * "BRAVADEX_NETWORK_BaseChecker".
	 */
	public static String buildTag(String tagsuffix) {
		if (!StringUtils.isEmpty(tagsuffix)) {
			return TAG_PREFIX + "_" + tagsuffix;
		} else {
			return TAG_PREFIX;
		}
	}

	public static int verbose(String tag, String msg) {
		return Log.v(tag, msg);
	}

	public static int error(String tag, String msg) {
		return Log.e(tag, msg);
	}
}
