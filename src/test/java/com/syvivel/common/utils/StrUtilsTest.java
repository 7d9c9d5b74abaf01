/*
 * Checks three things: StrUtils.format, which fills each empty "{}" with the next argument; the
 * null-aware string checks; and XyObjUtils' emptiness rule across strings, collections, maps,
 * arrays and plain objects.
 */
package com.syvivel.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvivel.common.utils.xy.XyObjUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StrUtilsTest {

    @Test
    public void formatFillsBracesInOrderAndKeepsPercentSigns() {
        assertEquals("volume=0.5", StrUtils.format("volume={}", 0.5));
        // Arguments of any type fill the braces from left to right, so 3 and "7" give "3分 / 7".
        assertEquals("3分 / 7", StrUtils.format("{}分 / {}", 3, "7"));
        // ffmpeg patterns and literal percent signs pass through untouched
        assertEquals("/cache/img/%03d.jpg", StrUtils.format("{}/%03d.jpg", "/cache/img"));
        assertEquals("100%", StrUtils.format("{}%", 100));
        // a lone brace is no placeholder
        assertEquals("{a} {", StrUtils.format("{a} {"));
    }

    @Test
    public void emptyAndEqualsTreatNullAsAValue() {
        assertTrue(StrUtils.isEmpty(null));
        assertTrue(StrUtils.isEmpty(""));
        // A space counts as content, so the string is not empty.
        assertFalse(StrUtils.isEmpty(" "));
        assertTrue(StrUtils.equals(null, null));
        // Null is compared as a value: null equals null, and "Running" differs from null.
        assertTrue(StrUtils.notEquals("Running", null));
        assertFalse(StrUtils.notEquals("Running", "Running"));
    }

    @Test
    public void objEmptyMeansNullOrNoElements() {
        assertTrue(XyObjUtils.isEmpty(null));
        assertTrue(XyObjUtils.isEmpty(""));
        assertTrue(XyObjUtils.isEmpty(new ArrayList<String>()));
        assertTrue(XyObjUtils.isEmpty(Collections.emptyMap()));
        assertTrue(XyObjUtils.isEmpty(new byte[0]));
        assertFalse(XyObjUtils.isEmpty(new String[]{"a"}));
        assertFalse(XyObjUtils.isEmpty(Collections.singletonList("a")));
        // A number, even zero, is never empty. Only null, or a value with no characters, elements
        // or entries, is empty.
        assertFalse(XyObjUtils.isEmpty(0));
        assertTrue(XyObjUtils.isNotEmpty(new Object()));
        assertTrue(XyObjUtils.equals(3, 3));
        assertTrue(XyObjUtils.notEquals(3, null));
    }
}
