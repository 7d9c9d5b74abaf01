/*
 * Static helpers that read the clock, convert between millisecond, second, Date and text forms,
 * and shift dates by calendar days or months. Every formatter and Calendar is created per call and
 * uses the default locale and time zone.
 */
package com.syvivel.common.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。getTimeForLong 是毫秒，getTimeForInt 是秒；格式用 SimpleDateFormat 的写法，按本地时区
 */
public class DateUtil {

    /**
     * 当前时间，毫秒
     */
    public static long getTimeForLong() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间，秒
     */
    public static int getTimeForInt() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static Date now() {
        return new Date();
    }

    /**
     * 毫秒时间按 pattern 格式化，例如 long2String(t, "yyyy-MM-dd")
     */
    public static String long2String(long time, String pattern) {
        // A new SimpleDateFormat per call avoids sharing one between threads, since the class is
        // not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 同 long2String
     */
    public String longToString(long time, String pattern) {
        return long2String(time, pattern);
    }

    /**
     * 秒时间按 pattern 格式化
     */
    public static String int2String(int time, String pattern) {
        // Multiplying by 1000L widens to long first; time * 1000 in int would overflow for any
        // time above about 2.1 million seconds.
        return long2String(time * 1000L, pattern);
    }

    /**
     * null 返回空串
     */
    public static String date2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 解析失败返回 null
     */
    public static Date string2Date(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            // parse reads from the start and ignores trailing text, so "12:30 extra" with HH:mm
            // still parses, and the default lenient mode rolls out-of-range fields over instead of
            // failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 数据库时间 "yyyy-MM-dd HH:mm:ss[.f]"（也认 "T" 分隔）转 Date，解析失败返回 null
     */
    public static Date sqlTimeToDate(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Timestamp.valueOf accepts only a space between date and time, hence the T
            // replacement; a missing seconds field or any other layout throws
            // IllegalArgumentException (NumberFormatException included), which gives null.
            return new Date(Timestamp.valueOf(str.trim().replace('T', ' ')).getTime());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 补足两位，例如 5 得 "05"
     */
    public static String int2Str2(int i) {
        // Locale.US keeps ASCII digits whatever the device locale is; a negative value keeps its
        // sign, so -5 gives "-5".
        return String.format(Locale.US, "%02d", i);
    }

    /**
     * 补足三位，例如 5 得 "005"
     */
    public static String int2Str3(int i) {
        return String.format(Locale.US, "%03d", i);
    }

    /**
     * 毫秒时长转 "分:秒"，不进位成小时，例如 185400 得 "03:05"，75 分钟得 "75:00"
     */
    public static String int2mmss(int ms) {
        // Integer division drops leftover milliseconds, so 1999 gives "00:01".
        int second = ms / 1000;
        return int2Str2(second / 60) + ":" + int2Str2(second % 60);
    }

    public Date addDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries overflow into larger fields, so adding 40 days moves into a later
        // month.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    public Date addMonth(Date date, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A day of the month that the target month lacks is clamped to that month's last day.
        calendar.add(Calendar.MONTH, month);
        return calendar.getTime();
    }
}
