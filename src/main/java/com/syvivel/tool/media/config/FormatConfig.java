/*
 * Holds the default PCM layout of 48 kHz, two channels and two bytes per sample, with conversions
 * between byte counts and milliseconds, plus getters for option lists such as formats, bit rates,
 * sample rates, frame rates and resolutions. Each getter builds a new ArrayList on every call, so
 * a caller may change its copy without affecting others.
 */
package com.syvivel.tool.media.config;

import java.util.ArrayList;
import java.util.List;

public class FormatConfig {

    public static final int DEFAULT_MILLISECOND_CONVERT = 1000;
    public static final int DEFAULT_SECOND_CONVERT = 60;

    public static final int DEFAULT_CHANNEL_NUM = 2;
    public static final int DEFAULT_SAMPLING_RATE = 48000;
    /**
     * Bytes per sample, the value both conversions use; the 16 bits in DEFAULT_BIT_SIZE are the
     * same size.
     */
    public static final int DEFAULT_BIT_NUM = 2;
    public static final int DEFAULT_BIT_SIZE = 16;

    public static final int DEFAULT_BIT_RATE = 320;

    /**
     * Converts a byte count of 48 kHz stereo 16-bit PCM to milliseconds. Example: 192000 bytes
     * gives 192000*1000/48000/2/2 = 1000 ms. Multiplying first keeps precision: 100000 bytes
     * gives 520 ms.
     */
    public static long len2TimeByDefault(long datasize) {
        return datasize * DEFAULT_MILLISECOND_CONVERT / DEFAULT_SAMPLING_RATE / DEFAULT_CHANNEL_NUM / DEFAULT_BIT_NUM;
    }

    /**
     * Exact for every whole millisecond because 48000 divides by 1000: 1000 ms gives
     * 1000*48000/1000*2*2 = 192000 bytes, and len2TimeByDefault turns that back into 1000. The
     * result is always a multiple of 4, one whole stereo frame.
     */
    public static long time2LenByDefault(long millisecond) {
        return millisecond * DEFAULT_SAMPLING_RATE / DEFAULT_MILLISECOND_CONVERT * DEFAULT_CHANNEL_NUM * DEFAULT_BIT_NUM;
    }

    /**
     * Six quality labels, ordered from best to worst.
     */
    public static List<String> getDefinition() {
        List<String> list = new ArrayList<>();
        list.add("超清");
        list.add("高清");
        list.add("标清");
        list.add("普通");
        list.add("低清");
        list.add("极差");
        return list;
    }

    public static List<String> getMusicFormatList() {
        List<String> list = new ArrayList<>();
        list.add("mp3");
        list.add("flac");
        list.add("aac");
        list.add("amr");
        list.add("wav");
        list.add("m4a");
        list.add("wma");
        list.add("ogg");
        return list;
    }

    /**
     * The numbers are kept as strings; after the leading "0" they ascend and end at 320, the value
     * of DEFAULT_BIT_RATE.
     */
    public static List<String> getMusicBit() {
        List<String> list = new ArrayList<>();
        list.add("0");
        list.add("32");
        list.add("96");
        list.add("128");
        list.add("160");
        list.add("192");
        list.add("224");
        list.add("320");
        return list;
    }

    /**
     * Sample rates in Hz, ascending after the leading "0"; DEFAULT_SAMPLING_RATE's 48000 is among
     * them.
     */
    public static List<String> getMusicRate() {
        List<String> list = new ArrayList<>();
        list.add("0");
        list.add("8000");
        list.add("11025");
        list.add("22050");
        list.add("32000");
        list.add("44100");
        list.add("47250");
        list.add("48000");
        list.add("50000");
        list.add("50400");
        list.add("96000");
        return list;
    }

    /**
     * Every entry is lowercase and List.contains compares with equals, so a lookup matches only
     * with a lowercase extension.
     */
    public static List<String> getNotMusicFormatList() {
        List<String> list = new ArrayList<>();
        list.add("kgm");
        list.add("kgma");

        list.add("qmc");
        list.add("qmcogg");
        list.add("qmc0");
        list.add("qmc1");
        list.add("qmc2");
        list.add("qmc3");
        list.add("qmc4");
        list.add("qmc5");
        list.add("qmc6");
        list.add("qmcflac");
        list.add("mflac0");
        list.add("mflac1");
        list.add("mflac2");
        list.add("mgg1");
        list.add("mgg2");
        list.add("mgg3");

        list.add("ncm");

        list.add("xm");

        list.add("mg3d");

        list.add("kwm");

        list.add("tm0");
        list.add("tm1");
        list.add("tm2");
        list.add("tm3");
        list.add("tm6");

        list.add("bkcmp3");
        list.add("bkcmp3");
        list.add("bkcflac");
        list.add("tkm");
        return list;
    }

    /**
     * Frame rates as strings, ascending after the leading "0".
     */
    public static List<String> getVideoFPS() {
        List<String> list = new ArrayList<>();
        list.add("0");
        list.add("24");
        list.add("30");
        list.add("32");
        list.add("40");
        list.add("50");
        list.add("60");
        return list;
    }

    /**
     * Each size appears in both orders as an adjacent pair, such as 1920x1080 and 1080x1920.
     */
    public static List<String> getVideoResolving() {
        List<String> list = new ArrayList<>();
        list.add("320x240");
        list.add("240x320");
        list.add("640x480");
        list.add("480x640");
        list.add("480x720");
        list.add("720x480");
        list.add("800x600");
        list.add("600x800");
        list.add("1024x576");
        list.add("576x1024");
        list.add("1280x720");
        list.add("720x1280");
        list.add("1920x1080");
        list.add("1080x1920");
        return list;
    }

    public static List<String> getVideoFormatList() {
        List<String> list = new ArrayList<>();
        list.add("mp4");
        list.add("3gp");
        list.add("rmvb");
        list.add("avi");
        list.add("mov");
        list.add("flv");
        return list;
    }

    /**
     * Both jpg and jpeg are listed, so either spelling matches.
     */
    public static List<String> getImageFormatList() {
        List<String> list = new ArrayList<>();
        list.add("jpg");
        list.add("png");
        list.add("jpeg");
        list.add("gif");
        return list;
    }

}
