/*
 * BigDecimal.valueOf goes through Double.toString, so 19.995 is rounded as written, not as its
 * binary value.
 */
package com.syvivel.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 小数处理
 */
public class DoubleUtils {

    /**
     * 四舍五入保留 scale 位小数，例如 round(19.995, 2) 得 20.0
     */
    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
