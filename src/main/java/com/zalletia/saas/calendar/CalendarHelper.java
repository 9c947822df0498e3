package com.zalletia.saas.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Date conversions for the month grid. Dates are days in the device's time zone.
 */
public class CalendarHelper {

	/**
	 * The day of the given moment, e.g. 2016-03-05 14:30 gives the DateTime 2016-03-05 (month
	 * counted from 1, unlike Calendar).
	 */
	public static DateTime convertDateToDateTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.getInstance() uses the device's default zone, so the same moment can give
		// another day in another zone.
		calendar.setTime(date);
		return DateTime.forDateOnly(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Midnight at the start of the given day. */
	public static Date convertDateTimeToDate(DateTime dateTime) {
		Calendar calendar = Calendar.getInstance();
		// Zeroes hour, minute, second and millisecond. set() below sets only the date, so without
		// this the current time of day would remain.
		calendar.clear();
		calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
		return calendar.getTime();
	}

	/**
	 * The days a month's grid shows, weeks starting on Sunday: from the Sunday on or before the
	 * 1st to the Saturday on or after the last day, filled up to six weeks when asked for.
	 */
	public static ArrayList<DateTime> getFullWeeks(int month, int year, boolean sixWeeksInCalendar) {
		DateTime firstDay = DateTime.forDateOnly(year, month, 1);
		DateTime lastDay = DateTime.forDateOnly(year, month, firstDay.getNumDaysInMonth());
		// date4j counts week days from 1 (Sunday) to 7 (Saturday).
		DateTime day = firstDay.minusDays(firstDay.getWeekDay() - 1);
		// For March 2016 the 1st is a Tuesday (3), so the grid starts on 2016-02-28. The 31st is a
		// Thursday (5), so it ends on 2016-04-02.
		DateTime end = lastDay.plusDays(7 - lastDay.getWeekDay());
		ArrayList<DateTime> days = new ArrayList<DateTime>();
		// Full weeks give 35 days for that month. Asking for six weeks runs on to 42 days, ending
		// 2016-04-09. The result never exceeds 42, since no month spans more than six weeks.
		// Without the fill, February 2015 gives only 28 days.
		while (day.lteq(end) || (sixWeeksInCalendar && days.size() < 42)) {
			days.add(day);
			day = day.plusDays(1);
		}
		return days;
	}
}
