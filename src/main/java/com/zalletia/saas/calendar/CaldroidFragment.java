/*
 * Month state lives in month and year, and the day list is rebuilt only by showMonth. onCreate
 * picks the starting month: the month already set by setSelectDate, otherwise today, with
 * arguments overriding either one. onCreateView wires the arrows, swipe detection and day clicks,
 * then calls showMonth, which refills the adapter's day list and sets the grid's height. The
 * adapter paints each cell from that list, using selectedDate and the two per-day maps. showMonth
 * touches the views, so it runs only once onCreateView has built them.
 */
package com.zalletia.saas.calendar;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalletia.saas.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * 月历: a month grid with a title, arrows for the previous and next month and a row of week day
 * names (weeks start on Sunday). Arguments: "month" (from 1) and "year" to open on, else the
 * current month; "enableSwipe" lets a horizontal fling change the month; "sixWeeksInCalendar"
 * always shows six rows. The selected day is highlighted; single days can be given their own
 * background and text colour.
 */
public class CaldroidFragment extends Fragment {

	/** Height of a day cell, as in the date_cell layout. */
	private static final int CELL_HEIGHT_DP = 44;

	/**
	 * month counts from 1 to 12; a value of 0 means nothing has set it yet, and onCreate then
	 * falls back to today.
	 */
	private int month;
	private int year;
	private boolean enableSwipe = true;
	private boolean sixWeeksInCalendar = true;
	private DateTime selectedDate;
	/**
	 * The keys are date-only DateTimes built by CalendarHelper, the same form getFullWeeks
	 * produces, so a lookup by a grid day matches the key.
	 */
	private final HashMap<DateTime, Integer> backgroundForDateMap = new HashMap<DateTime, Integer>();
	private final HashMap<DateTime, Integer> textColorForDateMap = new HashMap<DateTime, Integer>();
	private CaldroidListener caldroidListener;

	private TextView monthTitleTextView;
	private GridView dateGridView;
	private DateGridAdapter dateGridAdapter;

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/**
	 * Takes the state stored under key in a saved instance state as the arguments, if there is
	 * one.
	 */
	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		// Fragment arguments can only be replaced before the fragment is attached, so this has to
		// run before the fragment is added and before onCreate reads them.
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			setArguments(savedInstanceState.getBundle(key));
		}
	}

	/** Selects the given day and shows its month. */
	public void setSelectDate(DateTime dateTime) {
		selectedDate = dateTime;
		// A null adapter means the view does not exist yet. In that case the month is only stored,
		// and onCreate keeps it because month is no longer 0, unless the arguments carry "month"
		// or "year".
		if (dateGridAdapter != null) {
			showMonth(dateTime.getMonth(), dateTime.getYear());
		} else {
			month = dateTime.getMonth();
			year = dateTime.getYear();
		}
	}

	/** backgroundRes is a drawable or colour resource. */
	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundForDateMap.put(CalendarHelper.convertDateToDateTime(date), backgroundRes);
		// Before the view exists this repaints nothing, but the map entry is still used when the
		// grid is first drawn.
		refreshView();
	}

	/** textColorRes is a colour resource. */
	public void setTextColorForDate(int textColorRes, Date date) {
		textColorForDateMap.put(CalendarHelper.convertDateToDateTime(date), textColorRes);
		refreshView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DateTime today = DateTime.today(TimeZone.getDefault());
		if (month == 0) {
			month = today.getMonth();
			year = today.getYear();
		}
		Bundle args = getArguments();
		if (args != null) {
			month = args.getInt("month", month);
			year = args.getInt("year", year);
			// When arguments exist but lack these keys, both flags go back to true, whatever the
			// fields held before.
			enableSwipe = args.getBoolean("enableSwipe", true);
			sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		monthTitleTextView = (TextView) view.findViewById(R.id.calendar_month_year_textview);
		Button leftArrow = (Button) view.findViewById(R.id.left);
		Button rightArrow = (Button) view.findViewById(R.id.right);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevMonth();
			}
		});
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});

		GridView weekdayGridView = (GridView) view.findViewById(R.id.weekday_gridview);
		weekdayGridView.setAdapter(new WeekdayArrayAdapter(getActivity(),
				new ArrayList<String>(Arrays.asList("日", "一", "二", "三", "四", "五", "六"))));

		dateGridView = (GridView) view.findViewById(R.id.calendar_gridview);
		dateGridAdapter = new DateGridAdapter();
		dateGridView.setAdapter(dateGridAdapter);
		dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list includes the days from adjacent months that fill out the first and last
				// weeks. Tapping one selects it and repaints, but the shown month stays the same.
				selectedDate = dateGridAdapter.days.get(position);
				refreshView();
				if (caldroidListener != null) {
					caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(selectedDate), view);
				}
			}
		});
		dateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (caldroidListener != null) {
					caldroidListener.onLongClickDate(
							CalendarHelper.convertDateTimeToDate(dateGridAdapter.days.get(position)), view);
				}
				// Returning true consumes the long press, so a click is not also delivered for the
				// same touch.
				return true;
			}
		});
		if (enableSwipe) {
			final GestureDetector swipeDetector = new GestureDetector(getActivity(),
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
							// e1 can be null when the down event was not seen. A fling that is
							// faster vertically than horizontally is ignored, and returning false
							// leaves the touch to the grid.
							if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
								return false;
							}
							// A finger moving right to left shows the next month.
							if (e2.getX() < e1.getX()) {
								nextMonth();
							} else {
								prevMonth();
							}
							return true;
						}
					});
			dateGridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When the detector returns false, the grid's own touch handling still runs,
					// so taps keep reaching the item click listener.
					return swipeDetector.onTouchEvent(event);
				}
			});
		}
		// This first call uses the current month, so changed is false and onChangeMonth does not
		// fire when the view is created.
		showMonth(month, year);
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
		}
		return view;
	}

	private void prevMonth() {
		// The day before the 1st always falls in the previous month; for example, 2016-03-01 minus
		// one day is 2016-02-29, which gives month 2.
		DateTime first = DateTime.forDateOnly(year, month, 1).minusDays(1);
		showMonth(first.getMonth(), first.getYear());
	}

	private void nextMonth() {
		// Adding 31 days to the 1st lands on day 1 to 4 of the next month for any month length, so
		// no month is skipped; for example, 2015-02-01 plus 31 days is 2015-03-04.
		DateTime first = DateTime.forDateOnly(year, month, 1).plusDays(31);
		showMonth(first.getMonth(), first.getYear());
	}

	private void showMonth(int newMonth, int newYear) {
		// changed has to be computed before month and year are overwritten.
		boolean changed = newMonth != month || newYear != year;
		month = newMonth;
		year = newYear;
		// For example, March 2016 gives the title "2016年3月".
		monthTitleTextView.setText(year + "年" + month + "月");
		dateGridAdapter.days = CalendarHelper.getFullWeeks(month, year, sixWeeksInCalendar);
		// The grid is as tall as its rows, so it also shows in full inside a scrolling screen.
		int cellHeight = (int) (CELL_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// The row count is the number of days divided by 7. With 42 days at a density of 2.0, each
		// row is 88 px and the grid is 6 × 88 = 528 px tall.
		dateGridView.getLayoutParams().height = cellHeight * (dateGridAdapter.days.size() / 7);
		dateGridView.requestLayout();
		dateGridAdapter.notifyDataSetChanged();
		// The listener hears only real month changes, not repeated calls for the same month.
		if (changed && caldroidListener != null) {
			caldroidListener.onChangeMonth(month, year);
		}
	}

	private void refreshView() {
		if (dateGridAdapter != null) {
			dateGridAdapter.notifyDataSetChanged();
		}
	}

	private class DateGridAdapter extends BaseAdapter {
		ArrayList<DateTime> days = new ArrayList<DateTime>();

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is cast directly, which relies on the root of date_cell being a
			// TextView.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.date_cell, parent, false);
			}
			Resources res = getResources();
			DateTime day = days.get(position);
			cell.setText(String.valueOf(day.getDay()));
			// The default background is reset on every bind so that a recycled cell does not keep
			// the custom or selected background of an earlier day.
			cell.setBackgroundResource(R.drawable.cell_bg);
			// Colours are applied in layers: the base colour marks other-month days, today and
			// normal days; a custom background or text colour from the maps replaces it; and the
			// selection highlight, applied last, overrides both.
			if (day.getMonth() != month) {
				cell.setTextColor(res.getColor(R.color.caldroid_darker_gray));
			} else if (day.isSameDayAs(DateTime.today(TimeZone.getDefault()))) {
				cell.setTextColor(res.getColor(R.color.caldroid_holo_blue_light));
			} else {
				cell.setTextColor(res.getColor(R.color.caldroid_black));
			}
			Integer background = backgroundForDateMap.get(day);
			if (background != null) {
				cell.setBackgroundResource(background);
			}
			Integer textColor = textColorForDateMap.get(day);
			if (textColor != null) {
				cell.setTextColor(res.getColor(textColor));
			}
			if (selectedDate != null && day.isSameDayAs(selectedDate)) {
				cell.setBackgroundResource(R.color.caldroid_sky_blue);
				cell.setTextColor(res.getColor(R.color.caldroid_white));
			}
			return cell;
		}
	}
}
