/*
 * Null-tolerant emptiness and equality checks for arbitrary objects.
 */
package com.syvivel.common.utils.xy;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * 对象判空、比较
 */
public class XyObjUtils {

    /**
     * null 为空；字符串、集合、Map、数组没有元素时也为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            // A CharSequence of spaces has length > 0 and is therefore not empty.
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            // Array.getLength works for primitive arrays too, such as an empty int[].
            return Array.getLength(obj) == 0;
        }
        // Any other object, such as 0 or false, counts as non-empty.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 两个都为 null 也算相等
     */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean notEquals(Object a, Object b) {
        return !equals(a, b);
    }
}
