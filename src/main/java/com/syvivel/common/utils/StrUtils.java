/*
 * Adds null-tolerant string equality to the inherited StringUtils helpers through Objects.equals.
 */
package com.syvivel.common.utils;

import java.util.Objects;

/**
 * 字符串工具，StringUtils 的新名字，多了 equals / notEquals
 */
public class StrUtils extends StringUtils {

    /**
     * 两个都为 null 也算相等
     */
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean notEquals(String a, String b) {
        return !equals(a, b);
    }
}
