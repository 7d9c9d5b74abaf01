/*
 * Small float and int helpers for absolute values and straight-line distances between two points
 * or from a point to the origin.
 */
package com.syvivel.common.utils;

/**
 * 数学工具类
 */
public class MathUtils {

    /**
     * 绝对值
     */
    public static float absoluteValue(float value){
        if(value > 0){
            return value;
        }else{
            // Zero and negative values both take this branch; zero times -1 is still zero.
            return value * -1;
        }
    }

    /**
     *计算两点间的距离
     */
    public static double getDisForTwoSpot(float x1, float y1, float x2, float y2){
        final float x;
        final float y;
        if(x1 > x2){
            x = x1 - x2;
        }else{
            x = x2 - x1;
        }
        if(y1 > y2){
            // This difference is negative, but it is squared below, so only its size affects the
            // result.
            y =  y2 - y1;
        }else if(y1 == y2){
            y = 0;
        }else{
            y = y2 - y1;
        }

        return Math.sqrt(x * x + y * y);
    }

    /**
     *计算点到原点的距离
     */
    public static double getDisForTwoSpot(int x1, int y1){
        // The squares are computed in int, so coordinates whose squares sum past Integer.MAX_VALUE
        // wrap around before the square root.
        return Math.sqrt(x1 * x1 + y1 * y1);
    }
}
