/*
 * Checks that DateFormatter writes compact ISO 8601 for date-time and date-only fields, that
 * parsing reads both the compact and the dashed form, and that a formatted current time parses
 * back to the same whole second.
 */
package com.ralleren.xmlrpc;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;

import org.junit.Test;

public class DateFormatterTest
{
    @Test
    public void dateTimeIsIsoAndReadsBackToTheSecond()
    {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 5, 7, 8, 9);
        // format keeps only whole seconds, so the milliseconds are zeroed for the parsed date to
        // compare equal.
        c.set(Calendar.MILLISECOND, 0);
        Date date = c.getTime();

        assertEquals("20260305T07:08:09", DateFormatter.format(date, DateField.DATE_TIME));
        assertEquals("20260305", DateFormatter.format(date, DateField.DATE));
        assertEquals(date, DateFormatter.parse("20260305T07:08:09", DateField.DATE_TIME));
        assertEquals(date, DateFormatter.parse("2026-03-05T07:08:09", DateField.DATE_TIME));

        Date now = new Date();
        // Rounds down to the second, e.g. 1700000000123 becomes 1700000000000.
        long second = now.getTime() - now.getTime() % 1000;
        assertEquals(second, DateFormatter.parse(DateFormatter.format(now, DateField.DATE_TIME), DateField.DATE_TIME).getTime());
    }
}
