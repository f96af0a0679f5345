/*
 * Formats Unix timestamps and the current time with patterns from DateFormatType. One shared
 * SimpleDateFormat is used, and its pattern is swapped on each call while the class lock is held.
 * getTimeLabel reads the system 12/24-hour setting through getTimeFormatMode and adds an AM/PM
 * prefix in 12-hour mode.
 */
package com.bravadex.tmreader.reader.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravadex.android.core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
    /**
     * One formatter is reused for every pattern, so callers must hold the class lock from applying
     * the pattern until formatting finishes, as formatTimestamp does.
     */
    private static SimpleDateFormat mSimpleDateFormat;

    public enum DateFormatType {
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
        FORMAT_15("yyyyMMdd.HH"),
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
     * 格式化当前时间
     */
    public static String formatCurrentTime(DateFormatType type) {
        // Seconds since the epoch as a decimal string, which for current clocks is 10 digits and
        // so passes formatTimestamp's length check.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        return formatTimestamp(timestamp, type);
    }

    /**
     * 格式化当前时间，12小时制时带上午/下午前缀
     */
    public static String getTimeLabel(Context context) {

        String timeLabel;
        String beforAfter = "";

        int flag = getTimeFormatMode(context);
        if (flag == 2) {
            timeLabel = formatCurrentTime(DateFormatType.FORMAT_11);

        } else if (flag == 1) {
            timeLabel = formatCurrentTime(DateFormatType.FORMAT_16);


            // Example: at 14:05 the hh:mm pattern gives 02:05 and Calendar reports PM, so the
            // label is the pm resource string followed by 02:05.
            int hour = Calendar.getInstance().get(Calendar.AM_PM);
            if (hour == Calendar.AM) {
                beforAfter = context.getResources().getString(R.string.reader_time_am);
            } else if (hour == Calendar.PM) {
                beforAfter = context.getResources().getString(R.string.reader_time_pm);
            }

            timeLabel = beforAfter + timeLabel;

        } else {
            timeLabel = formatCurrentTime(DateFormatType.FORMAT_11);
        }

        return timeLabel;
    }

    /**
     * 时间戳格式化，单位是s（13位毫秒时间戳截取前10位）
     */
    public static String formatTimestamp(String timestamp, DateFormatType type) {
        // Input that is empty, is "0", or is not 10 or 13 characters long returns "0" without
        // formatting.
        if (TextUtils.isEmpty(timestamp) || "0".equals(timestamp) || (timestamp.length() != 10 && timestamp.length() != 13)) {
            return "0";
        }

        // A 13-digit value is treated as milliseconds and cut to its first 10 digits, so
        // 1700000000123 becomes 1700000000 seconds.
        if (timestamp.length() == 13) {
            timestamp = timestamp.substring(0, 10);
        }

        String result = "0";
        // getSharedFormat is also synchronized on this class, so holding the lock here stops
        // another thread from changing the pattern before format runs.
        synchronized (DateFormatUtils.class) {
            SimpleDateFormat simpleDateFormat = getSharedFormat(type);

            try {
                // Non-numeric input throws here, and the result stays "0".
                long time = Long.valueOf(timestamp);
                result = simpleDateFormat.format(new Date(time * 1000L));
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static synchronized SimpleDateFormat getSharedFormat(DateFormatType type) {
        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat(type.getTypeStr());
        } else {
            mSimpleDateFormat.applyPattern(type.getTypeStr());
        }
        return mSimpleDateFormat;
    }

    /**
     * 获取系统时间制式：12小时制返回1，否则返回2
     */
    public static int getTimeFormatMode(Context context) {

        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // An unset or unrecognized setting falls back to 24-hour mode (2).
        if (TextUtils.equals(timeFormat, "24")) {
            return 2;
        } else if (TextUtils.equals(timeFormat, "12")) {
            return 1;
        } else {
            return 2;
        }
    }

}
