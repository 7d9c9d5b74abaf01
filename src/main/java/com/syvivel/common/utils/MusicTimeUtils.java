/*
 * Format millisecond counts as Chinese or colon-separated time strings, and file timestamps as
 * Chinese dates. Every duration method splits on HOUR: below it the minutes-seconds pattern alone
 * is used, and at or above it the whole hours from ts / HOUR are prepended, so hours are never
 * wrapped at 24.
 */
package com.syvivel.common.utils;

/**
 * 音频时间格式化工具类
 */
public class MusicTimeUtils {
    /**
     * 60*60*1000 = 3,600,000 ms, one hour.
     */
    private static final int HOUR = 60*60*1000;

    /**
     * 中文显示
     */
    public static String intToChinese(int ts) {
        //毫秒转时间
        if (ts < HOUR) return DateUtil.long2String(ts, "mm分ss秒SSS毫秒");
        // The hour prefix is ts / HOUR in integer division, e.g. 3,723,456 ms gives 1; the
        // remaining part still comes from formatting the full ts with the minute pattern.
        return StrUtils.format("{}时{}", DateUtil.int2Str2(ts / HOUR), DateUtil.long2String(ts, "mm分ss秒SSS毫秒"));
    }

    /**
     * 中文显示
     */
    public static String intToChineseSecond(int ts) {
        //毫秒转时间
        if (ts < HOUR) return DateUtil.long2String(ts, "mm分ss秒");
        return StrUtils.format("{}时{}", DateUtil.int2Str2(ts / HOUR), DateUtil.long2String(ts, "mm分ss秒"));
    }

    /**
     * ffmpeg使用，返回结果小时会大于24
     */
    public static String intToFfmpeg(int ts) {
        //毫秒转时间
        if (ts < HOUR) return DateUtil.long2String(ts, "mm:ss.SSS");
        // Colon form for ffmpeg-style time arguments; a 90,000,000 ms input gives an hour part of
        // 25 rather than wrapping.
        return StrUtils.format("{}:{}", DateUtil.int2Str2(ts / HOUR), DateUtil.long2String(ts, "mm:ss.SSS"));
    }

    /**
     * ffmpeg使用，返回结果小时会大于24
     */
    public static String intToFfmpegSecond(int ts) {
        //毫秒转时间
        if (ts < HOUR) return DateUtil.long2String(ts, "mm:ss");
        return StrUtils.format("{}:{}", DateUtil.int2Str2(ts / HOUR), DateUtil.long2String(ts, "mm:ss"));
    }

    /**
     * 转时间，同一年内不显示年份
     */
    public static String lastModifiedToChineseSecond(long ts) {
        //时间转中文
        String format1 = DateUtil.long2String(ts,"yyyy");
        // The year of ts is compared as a string with the year of DateUtil.getTimeForLong(); a
        // match drops the year from the pattern.
        String format2 = DateUtil.long2String(DateUtil.getTimeForLong(),"yyyy");
        if(format1.equals(format2)){
            format1 = "MM月dd日  HH时";
        }else{
            format1 = "yyyy年MM月dd日  HH时";
        }
        return DateUtil.long2String(ts, format1);

    }
}
