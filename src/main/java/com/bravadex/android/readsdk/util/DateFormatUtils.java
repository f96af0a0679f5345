/*
 * Formats times and timestamps with the pattern strings of DateFormatType. Both current-time
 * methods go through formatTimestamp, which takes a 10-digit seconds or 13-digit milliseconds
 * string and returns "0" for anything it cannot use. formatTime reads the system 12/24-hour
 * setting through getClockMode and picks "hh:mm" with an AM/PM resource prefix, or "HH:mm".
 * getFormatter keeps one shared SimpleDateFormat whose pattern is replaced on every call, while
 * formatTimestamp always builds its own instance.
 */
package com.bravadex.android.readsdk.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravadex.android.readsdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {

    private static SimpleDateFormat formatter;

    /**
     * 格式化当前时间.
     *
     * @param type 时间格式类型
     */
    public static String formatCurrentTime(DateFormatType type) {
        // The division truncates milliseconds to whole seconds, which yields a 10-character string
        // that formatTimestamp accepts.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return formatTimestamp(timestamp, type);
    }

    /**
     * 按系统的12/24小时设置格式化当前时间。
     * 12小时模式：上下午 + “hh:mm”
     * 24小时模式：“HH:mm”
     */
    public static String formatTime(Context context) {
        // getClockMode returns 1 only when the system setting is exactly "12". Every other value,
        // including an unset one, takes the 24-hour branch.
        if (getClockMode(context) == 1) {
            // 12小时模式：检索上下午，输出上下午字符+时间。
            String amOrPm = "";
            Calendar mCalendar = Calendar.getInstance();
            int time = mCalendar.get(Calendar.AM_PM);
            // If AM_PM matches neither constant, the prefix stays empty and only the time is
            // returned.
            if (time == Calendar.AM) {
                amOrPm = context.getResources().getString(R.string.reader_time_am);
            } else if (time == Calendar.PM) {
                amOrPm = context.getResources().getString(R.string.reader_time_pm);
            }
            // The label is joined to the time without a separator, for example the AM string
            // followed directly by "03:25".
            return amOrPm + formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_16);
        } else {
            // 24小时模式。
            return formatCurrentTime(DateFormatType.FORMAT_11);
        }
    }

    /**
     * 将时间戳转换成指定的格式.
     *
     * @param timestamp 时间戳，10位为秒，13位为毫秒.
     * @param type      格式类型
     */
    public static String formatTimestamp(String timestamp, DateFormatType type) {
        // Input that is null, empty, "0" or of any length other than 10 or 13 gets the string "0"
        // rather than null, so callers must check for "0".
        if (TextUtils.isEmpty(timestamp) || "0".equals(timestamp) || (timestamp.length() != 10
                && timestamp.length() != 13)) {
            return "0";
        }

        if(timestamp.length() == 13){
            // A 13-character value is cut to its first 10 characters, which turns milliseconds
            // into seconds. For example, "1234567890123" becomes "1234567890".
            timestamp = timestamp.substring(0, 10);
        }

        // A new formatter is created on each call, so the shared one from getFormatter is not
        // touched here.
        SimpleDateFormat sdf = new SimpleDateFormat(type.getTypeStr());
        String timeStr = "0";
        try {
            // Non-digit input throws here. The exception is swallowed and the method returns "0".
            long test = Long.valueOf(timestamp);
            timeStr = sdf.format(new Date(test * 1000));
        } catch (Exception e) {
            // ignore
        }
        return timeStr;

    }

    /**
     * Each constant holds a SimpleDateFormat pattern, returned by getTypeStr. FORMAT_16 uses the
     * 12-hour "hh" field and FORMAT_11 the 24-hour "HH" field.
     */
    public enum DateFormatType {
        /**
         * yyyy年MM月dd日 HH:mm:ss
         */
        FORMAT_1("yyyy年MM月dd日 HH:mm:ss"),
        /**
         * yyyy-MM-dd   HH:mm:ss
         */
        FORMAT_2("yyyy-MM-dd   HH:mm:ss"),
        /**
         * yyyy-MM-dd
         */
        FORMAT_3("yyyy-MM-dd"),
        /**
         * yyyy.MM.dd
         */
        FORMAT_4("yyyy.MM.dd"),
        /**
         * yyyyMMdd
         */
        FORMAT_5("yyyyMMdd"),
        /**
         * yyyyMMddHHmmss
         */
        FORMAT_6("yyyyMMddHHmmss"),
        /**
         * yyyy-MM-dd HH:mm:ss
         */
        FORMAT_7("yyyy-MM-dd HH:mm:ss"),
        /**
         * yyyy年MM月dd日 HH:mm
         */
        FORMAT_8("yyyy年MM月dd日 HH:mm"),
        /**
         * yyyy-MM-dd HH:mm
         */
        FORMAT_9("yyyy-MM-dd HH:mm"),
        /**
         * yyyy-MM-dd HH:mm:ss.SSS
         */
        FORMAT_10("yyyy-MM-dd HH:mm:ss.SSS"),
        /**
         * HH:mm
         */
        FORMAT_11("HH:mm"),
        /**
         * MM月dd日 HH:mm
         */

        FORMAT_12("MM月dd日 HH:mm"),
        /**
         * MM月dd日
         */
        FORMAT_13("MM月dd日"),
        /**
         * HH:mm:ss
         */
        FORMAT_14("HH:mm:ss"),
        /**
         * yyyyMMdd.HH
         */
        FORMAT_15("yyyyMMdd.HH"),

        /**
         * hh:mm 12小时
         **/
        FORMAT_16("hh:mm");

        private String type;

        DateFormatType(String type) {
            this.type = type;
        }

        public String getTypeStr() {
            return type;
        }
    }

    /**
     * The first call creates the single shared formatter, and later calls only swap its pattern. A
     * formatter returned earlier therefore formats with whatever type was requested most recently.
     */
    public static synchronized SimpleDateFormat getFormatter(DateFormatType type) {
        if (formatter == null) {
            formatter = new SimpleDateFormat(type.getTypeStr());
        } else {
            formatter.applyPattern(type.getTypeStr());
        }
        return formatter;
    }

    /**
     * Maps the system TIME_12_24 setting to 1 for "12" and 2 for everything else, including null
     * when the setting is absent.
     */
    public static int getClockMode(Context context) {
        String time = android.provider.Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        if (TextUtils.equals(time, "24")) {
            return 2;
        } else if (TextUtils.equals(time, "12")) {
            return 1;
        }
        return 2;// default 24
    }
}
