/*
 * Looks up a string resource by id through XyAdUtils.context, which must be set first.
 */
package com.syvivel.xyad.utils;

import com.syvivel.xyad.core.XyAdUtils;

public class StringUtils {
    public static String get(int id) {
        return XyAdUtils.context.getString(id);
    }
}
