package com.zalletia.saas.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import hirondelle.date4j.DateTime;

/** The day the work calendar shows for a moment, the day a tapped cell reports, and a month's cells. */
public class CalendarHelperTest {

    @Test
    public void convertsBetweenMomentsAndDays() {
        // A moment one minute before midnight still maps to that day; the time of day is dropped.
        DateTime day = CalendarHelper.convertDateToDateTime(
                new GregorianCalendar(2016, Calendar.FEBRUARY, 29, 23, 59).getTime());
        assertEquals(DateTime.forDateOnly(2016, 2, 29), day);
        // The work screen formats a tapped day like this before loading its agenda.
        assertEquals("2016-03-01 00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(CalendarHelper.convertDateTimeToDate(DateTime.forDateOnly(2016, 3, 1))));
    }

    @Test
    public void monthGridStartsOnSundayAndFillsSixWeeks() {
        ArrayList<DateTime> feb2016 = CalendarHelper.getFullWeeks(2, 2016, true);
        // With true the grid is 6 rows of 7 from Sunday: February 2016 starts on a Monday, so 1
        // January day, 29 February days and 12 March days make 42 cells.
        assertEquals(42, feb2016.size());
        assertEquals(DateTime.forDateOnly(2016, 1, 31), feb2016.get(0));
        assertEquals(DateTime.forDateOnly(2016, 2, 1), feb2016.get(1));
        assertEquals(DateTime.forDateOnly(2016, 3, 12), feb2016.get(41));

        ArrayList<DateTime> feb2015 = CalendarHelper.getFullWeeks(2, 2015, false);
        // February 2015 starts on a Sunday and has 28 days, so without the six-week fill it is
        // exactly 4 weeks.
        assertEquals(28, feb2015.size());
        assertEquals(DateTime.forDateOnly(2015, 2, 1), feb2015.get(0));
    }
}
