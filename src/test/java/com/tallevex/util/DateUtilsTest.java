package com.tallevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallevex.AppTest;

import java.time.LocalDate;

import org.junit.Test;

/** The day matching the 7-day charts and today's figures rest on, and the shown durations. */
public class DateUtilsTest extends AppTest {

    @Test
    public void chartLabelsMatchTheServersRunDatesOfTheLastSevenDays() {
        for (int i = 0; i < 7; i++) {
            String runDate = LocalDate.now().minusDays(i).toString();
            assertEquals(runDate.substring(5), DateUtils.getDateStringFromToday(i));
            assertEquals(i == 0, DateUtils.isToday(runDate));
        }
        assertFalse(DateUtils.isToday(LocalDate.now().minusYears(1).toString()));
        assertFalse(DateUtils.isToday(LocalDate.now().plusDays(1).toString()));
        assertFalse(DateUtils.isToday(null));
        assertTrue(DateUtils.isToday(LocalDate.now() + " 08:30:00"));
    }

    @Test
    public void durationsShowAsHoursMinutesSeconds() {
        assertEquals("00:00:00", DateUtils.timeSecondsToActiveTime(0));
        assertEquals("00:01:30", DateUtils.timeSecondsToActiveTime(90));
        assertEquals("01:02:03", DateUtils.formatTimeString(3723999));
        assertEquals("26:00:05", DateUtils.formatTimeString(93605000));
    }
}
