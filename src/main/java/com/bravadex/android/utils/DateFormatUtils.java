/*
 * Formats epoch timestamps, given as digit strings in seconds or milliseconds, into one of fifteen
 * fixed patterns. Each DateFormatType maps in getFormat to a static SimpleDateFormat built with
 * the same pattern text. SimpleDateFormat is not thread-safe, so format and getFormat are
 * synchronized on the class while using these shared instances. Bad, empty or zero input comes
 * back as the string "0" rather than an exception.
 */
package com.bravadex.android.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtils {

	/**
	 * 日期格式
	 * @see DateFormatUtils#format(String, DateFormatType)
	 *
	 */
	public enum DateFormatType {

		/**
		 * format uses the static formatter that getFormat picks, not this string, so a pattern
		 * changed here must also be changed in the matching field below.
		 */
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
		
		private DateFormatType(String type){
			this.type = type;
		}
		
		public String getTypeStr(){
			return this.type;
		}
	}
    
    /**
     * Shared by every caller; each instance captures the default locale and time zone when the
     * class loads.
     */
    private final static SimpleDateFormat chineseDateTimeSec = new
            SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    private final static SimpleDateFormat dashDateTimeSpaced   = new SimpleDateFormat("yyyy-MM-dd   " +
                          "HH:mm:ss");

    private final static SimpleDateFormat dashDate        = new SimpleDateFormat("yyyy-MM-dd");

    private final static SimpleDateFormat dotDate         = new SimpleDateFormat("yyyy.MM.dd");

    private final static SimpleDateFormat compactDate     = new SimpleDateFormat("yyyyMMdd");

    private final static SimpleDateFormat compactDateTimeSec     = new SimpleDateFormat("yyyyMMddHHmmss");

    private final static SimpleDateFormat dashDateTimeSec      = new SimpleDateFormat("yyyy-MM-dd " +
            "HH:mm:ss");

    private final static SimpleDateFormat chineseDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    private final static SimpleDateFormat dashDateTime    = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final static SimpleDateFormat dashDateTimeMillis    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" +
                                                                                     ".SSS");

    private final static SimpleDateFormat time            = new SimpleDateFormat("HH:mm");

    private final static SimpleDateFormat chineseMonthDayTime = new SimpleDateFormat("MM月dd日 HH:mm");

    private final static SimpleDateFormat chineseMonthDay = new SimpleDateFormat("MM月dd日");

    private final static SimpleDateFormat timeSeconds     = new SimpleDateFormat("HH:mm:ss");
    
    private final static SimpleDateFormat compactDateHour     = new SimpleDateFormat("yyyyMMdd.HH");

    public static String formatNow(DateFormatType op){
    	// The time is turned into a string so it passes through the same length and parse checks
    	// as any other input.
    	return format(String.valueOf(CommonUtils.currentTimeSeconds()), op);
    }
    
    /**
     * convert large times to Date according to pattern 
     * 
     * @param times      Large times, substring by length 10
     * @param op         according to enum type DateFormatType choose op
     * @return           date string ,format = op
     */
    public static synchronized String format(String times, DateFormatType op) {
        // "0" doubles as both the result for missing input and for a zero timestamp.
        if (TextUtils.isEmpty(times) || "0".equals(times)) {
            return "0";
        }
        // Ten digits are read as seconds; thirteen are read as milliseconds and cut to their first
        // ten digits, so "1234567890123" becomes "1234567890", losing the millisecond part.
        if (times.length() != 10 && times.length() != 13) {
            return "0";
        } else if (times.length() == 13) {
            times = times.substring(0, 10);
        }

        SimpleDateFormat formatter = getFormat(op);
        String date = "0";
        try {
            // Seconds are scaled back to milliseconds for Date; a non-digit string makes
            // Long.valueOf throw and leaves the result at "0".
            long millis = (Long.valueOf(times) * 1000);
            date = formatter.format(new Date(millis));
        } catch (Exception e) {
            Log.e("DateFormatUtils", e.getMessage());
        }
        return date;
    }
    
    public static synchronized SimpleDateFormat getFormat(DateFormatType op) {
        SimpleDateFormat sdf = null;
        // A null op throws NullPointerException here, since switching on a null enum does.
        switch (op) {
        case FORMAT_1:
            sdf = chineseDateTimeSec;
            break;
        case FORMAT_2:
            sdf = dashDateTimeSpaced;
            break;
        case FORMAT_3:
            sdf = dashDate;
            break;
        case FORMAT_4:
            sdf = dotDate;
            break;
        case FORMAT_5:
            sdf = compactDate;
            break;
        case FORMAT_6:
            sdf = compactDateTimeSec;
            break;
        case FORMAT_7:
            sdf = dashDateTimeSec;
            break;
        case FORMAT_8:
            sdf = chineseDateTime;
            break;
        case FORMAT_9:
            sdf = dashDateTime;
            break;
        case FORMAT_10:
            sdf = dashDateTimeMillis;
            break;
        case FORMAT_11:
            sdf = time;
            break;
		case FORMAT_12:
			sdf = chineseMonthDayTime;
			break;
		case FORMAT_13:
			sdf = chineseMonthDay;
			break;
		case FORMAT_14:
			sdf = timeSeconds;
			break;
		case FORMAT_15:
			sdf = compactDateHour;
			break;
        // Only reached if a constant is added to DateFormatType without its own case.
        default:
            sdf = chineseDateTimeSec;
        }
        return sdf;
    }

}
