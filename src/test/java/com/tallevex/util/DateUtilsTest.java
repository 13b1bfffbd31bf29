/*
 * Checks DateUtils against ISO run dates built with java.time for today and the six days before,
 * and checks that a year-old date, tomorrow and null are not today.
 */
package com.tallevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallevex.AppTest;

import java.time.LocalDate;

import org.junit.Test;

/** The day matching the 7-day charts and today's figures rest on. */
public class DateUtilsTest extends AppTest {

    @Test
    public void chartLabelsMatchTheServersRunDatesOfTheLastSevenDays() {
        for (int i = 0; i < 7; i++) {
            String runDate = LocalDate.now().minusDays(i).toString();
            // substring(5) drops the "yyyy-" of the ISO date, leaving the month-day label the
            // chart shows for i days ago.
            assertEquals(runDate.substring(5), DateUtils.getDateStringFromToday(i));
            assertEquals(i == 0, DateUtils.isToday(runDate));
        }
        assertFalse(DateUtils.isToday(LocalDate.now().minusYears(1).toString()));
        assertFalse(DateUtils.isToday(LocalDate.now().plusDays(1).toString()));
        assertFalse(DateUtils.isToday(null));
    }
}
