/*
 * Turns names into pinyin for sorting and grouping with the TinyPinyin library. Both methods check
 * for null or empty input first, so callers can pass raw file names.
 */
package www.imxiaoyu.com.musiceditor.common.util;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Locale;

/**
 * 拼音工具（TinyPinyin）
 */
public class PinyinUtils {

    /**
     * 全拼，汉字转为大写拼音，其他字符原样保留，例如 "音乐a" 得到 "YINYUEa"；用于按名字排序
     */
    public static String getPinyin(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return Pinyin.toPinyin(str, "");
    }

    /**
     * 首字母，大写；第一个字不是字母或汉字时返回 "#"，例如 "音乐" 得到 "Y"，"1.mp3" 得到 "#"
     */
    public static String getFirstPinyin(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }
        String pinyin = Pinyin.toPinyin(str.charAt(0));
        // Upper-casing makes a lowercase first letter pass the A to Z check below, and anything
        // else, such as a digit or a symbol, falls through to "#".
        char first = pinyin.isEmpty() ? '#' : pinyin.toUpperCase(Locale.ROOT).charAt(0);
        if (first < 'A' || first > 'Z') {
            return "#";
        }
        return String.valueOf(first);
    }
}
