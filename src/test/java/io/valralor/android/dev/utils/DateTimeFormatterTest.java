/*
 * Checks DateTimeFormatter on backend date strings: a plain date becomes day.month.year, a date
 * and time becomes a long English date, and other text comes back unchanged.
 */
package io.valralor.android.dev.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeFormatterTest {

    @Test
    public void formatsBackendDatesAndKeepsOtherText() {
        assertEquals("14.02.2025", DateTimeFormatter.dateFromString("2025-02-14"));
        assertEquals("February 14, 2025", DateTimeFormatter.longDateFromString("2025-02-14 08:30:00"));
        assertEquals("soon", DateTimeFormatter.longDateFromString("soon"));
        assertEquals("", DateTimeFormatter.dateFromString(""));
    }
}
