package com.zalletia.saas.calendar;

import android.view.View;

import java.util.Date;

/**
 * What the month grid reports to its screen. Only onSelectDate must be handled.
 */
public abstract class CaldroidListener {

	/** A day was tapped; date is midnight at its start. */
	public abstract void onSelectDate(Date date, View view);

	/** A day was long-pressed. */
	public void onLongClickDate(Date date, View view) {
	}

	/** Another month is shown; month counts from 1. */
	public void onChangeMonth(int month, int year) {
	}

	/** The grid's views exist. */
	public void onCaldroidViewCreated() {
	}
}
