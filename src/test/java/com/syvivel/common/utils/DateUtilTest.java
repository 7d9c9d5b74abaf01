/*
 * Pins the default time zone to Asia/Shanghai (UTC+8) around each test and restores the saved zone
 * afterwards, so the clock texts do not depend on the machine. The tests check duration texts and
 * the conversions between seconds, milliseconds, dates and strings.
 */
package com.syvivel.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void durationsInMillisecondsBecomeClockTexts() {
        // 185_400 ms is 185.4 s, which is 3 min 5 s, so the text is "03:05" with the 0.4 s
        // dropped. 75 minutes stays "75:00" and does not roll over into hours.
        assertEquals("03:05", DateUtil.int2mmss(185_400));
        assertEquals("75:00", DateUtil.int2mmss(75 * 60_000));
        // int2Str2 pads to two digits and int2Str3 pads to three.
        assertEquals("07", DateUtil.int2Str2(7));
        assertEquals("045", DateUtil.int2Str3(45));
        // under an hour the hour is left out; above it hours are counted past 24
        assertEquals("01:05.432", MusicTimeUtils.intToFfmpeg(65_432));
        // 3_723_004 ms is 1 h + 2 min + 3 s + 4 ms.
        assertEquals("01:02:03.004", MusicTimeUtils.intToFfmpeg(3_723_004));
        assertEquals("25:00:00", MusicTimeUtils.intToFfmpegSecond(25 * 3_600_000));
        assertEquals("01分05秒432毫秒", MusicTimeUtils.intToChinese(65_432));
        assertEquals("01时02分03秒", MusicTimeUtils.intToChineseSecond(3_723_004));
    }

    @Test
    public void secondsMillisecondsAndTextsMeetInLocalTime() {
        long now = DateUtil.getTimeForLong();
        assertTrue(Math.abs(DateUtil.getTimeForInt() - now / 1000) <= 1);
        // member end times and ad times are stored in seconds
        assertEquals("1970-01-02 08:00", DateUtil.int2String(86_400, "yyyy-MM-dd HH:mm"));
        // 1_709_618_820 s is 06:07 UTC, which is 14:07 in UTC+8.
        assertEquals("2024-03-05 14:07", DateUtil.long2String(1_709_618_820_000L, "yyyy-MM-dd HH:mm"));
        assertEquals("2024-03-05 14:07", DateUtil.date2String(DateUtil.sqlTimeToDate("2024-03-05 14:07:09"), "yyyy-MM-dd HH:mm"));
        // An unparseable time ends up as an empty string rather than an exception.
        assertEquals("", DateUtil.date2String(DateUtil.sqlTimeToDate("not a time"), "yyyy-MM"));
        Date day = DateUtil.string2Date("2024-01-31", "yyyy-MM-dd");
        // Adding one month to January 31 clamps to the last day of February, the 29th in a leap
        // year. Adding 30 days lands on March 1.
        assertEquals("2024-02-29", DateUtil.date2String(new DateUtil().addMonth(day, 1), "yyyy-MM-dd"));
        assertEquals("2024-03-01", DateUtil.date2String(new DateUtil().addDay(day, 30), "yyyy-MM-dd"));
        // A text that does not match the pattern gives null.
        assertNull(DateUtil.string2Date("31/01/2024", "yyyy-MM-dd"));
        // Halves round up: 0.125 becomes 0.13 and 19.995 becomes 20.0.
        assertEquals(20.0, DoubleUtils.round(19.995, 2), 0);
        assertEquals(0.13, DoubleUtils.round(0.125, 2), 0);
    }
}
