/*
 * Formats Unix timestamps and the current time with a fixed set of date patterns, and also hands
 * out one shared, re-patterned SimpleDateFormat.
 */
package com.melnetro.android.reader.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
	private static SimpleDateFormat formatter = null;

	/**
	 * 时间格式化类型
	 */
	public enum DateFormatType{
		FORMAT_1("yyyy年MM月dd日 HH:mm:ss"),
		FORMAT_2("yyyy-MM-dd   HH:mm:ss"),
		FORMAT_3("yyyy-MM-dd"),
		FORMAT_4("yyyy.MM.dd"),
		FORMAT_5("yyyyMMdd"),
		FORMAT_6("yyyyMMddHHmmss"),
		FORMAT_7("yyyy-MM-dd HH:mm:ss"),
		FORMAT_8("yyyy年MM月dd日 HH:mm"),
		FORMAT_9("yyyy-MM-dd HH:mm"),
		FORMAT_10("yyyy-MM-dd HH:mm:ss.SSS"),
		FORMAT_11("HH:mm"),
		FORMAT_12("MM月dd日 HH:mm"),
		FORMAT_13("MM月dd日"),
		FORMAT_14("HH:mm:ss"),
		FORMAT_15("yyyyMMdd.HH");

		private String type;

		DateFormatType(String type) {
			this.type = type;
		}

		public String getTypeStr() {
			return type;
		}
	}

	public static String formatNow(DateFormatType type) {
		// Converts milliseconds to whole seconds, which gives a 10-digit string that passes the
		// length check in formatTimestamp.
		return formatTimestamp(String.valueOf(System.currentTimeMillis() / 1000), type);
	}

	public static String formatTimestamp(String timestamp, DateFormatType type) {
		String formatTime = "0";

		// Only 10-digit second values and 13-digit millisecond values are formatted. Empty input,
		// "0", any other length and parse failures all return "0".
		if (!TextUtils.isEmpty(timestamp) && !"0".equals(timestamp) && (timestamp.length() == 10 || timestamp.length() == 13)) {
			if (timestamp.length() == 13) {
				// Keeping only the first 10 digits turns milliseconds into seconds. For example,
				// 1700000000123 becomes 1700000000, and the milliseconds are dropped.
				timestamp = timestamp.substring(0, 10);
			}

			// A new instance is built on each call, so this method never touches the shared
			// formatter.
			SimpleDateFormat formatter = new SimpleDateFormat(type.getTypeStr());

			try {
				long timeLong = Long.valueOf(timestamp);
				formatTime = formatter.format(new Date(timeLong * 1000));
			} catch (Exception e) {
			}
		}

		return formatTime;
	}

	/**
	 * Every caller receives the same instance, and each call replaces its pattern. A formatter
	 * obtained earlier therefore switches to whatever pattern was requested last.
	 */
	public static synchronized SimpleDateFormat getFormatter(DateFormatType type) {
		if(formatter == null) {
			formatter = new SimpleDateFormat(type.getTypeStr());
		} else {
			formatter.applyPattern(type.getTypeStr());
		}

		return formatter;
	}
}
