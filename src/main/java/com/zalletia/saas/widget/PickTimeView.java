/*
 * Lets a user pick a date, or a date and time, on a row of labelled NumberPicker wheels. Every
 * wheel reports to this view, which writes all wheel values into one shared Calendar and passes
 * its milliseconds to the listener if one is set. A year or month change first resizes the day
 * wheel to that month. In date mode the hour and minute wheels are only hidden, so their values
 * still go into the reported time.
 */
package com.zalletia.saas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 时间选择: wheels for year, month and day, and with {@link #TYPE_PICK_TIME} also hour and minute.
 * Every turn of a wheel reports the picked moment in milliseconds (seconds are zero).
 */
public class PickTimeView extends LinearLayout implements NumberPicker.OnValueChangeListener {

	/** 年月日 */
	public static final int TYPE_PICK_DATE = 1;
	/** 年月日时分 */
	public static final int TYPE_PICK_TIME = 2;

	public interface onSelectedChangeListener {
		void onSelected(PickTimeView view, long timeMillis);
	}

	/**
	 * Shared by the constructor and every change; seconds and milliseconds are zeroed once and
	 * stay zero, since onValueChange sets only year through minute.
	 */
	private final Calendar mSelectedTime = Calendar.getInstance();
	private NumberPicker pvYear, pvMonth, pvDay, pvHour, pvMinute;
	private TextView tvHour, tvMinute;
	private onSelectedChangeListener onSelectedChangeListener;

	public PickTimeView(Context context) {
		this(context, null);
	}

	public PickTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mSelectedTime.set(Calendar.SECOND, 0);
		mSelectedTime.set(Calendar.MILLISECOND, 0);
		int year = mSelectedTime.get(Calendar.YEAR);
		// The year wheel spans ten years either side of the current year; the month wheel shows 1
		// to 12 while Calendar months count from 0.
		pvYear = addPicker(year - 10, year + 10, year);
		addLabel("年");
		pvMonth = addPicker(1, 12, mSelectedTime.get(Calendar.MONTH) + 1);
		addLabel("月");
		pvDay = addPicker(1, mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH), mSelectedTime.get(Calendar.DAY_OF_MONTH));
		addLabel("日");
		pvHour = addPicker(0, 23, mSelectedTime.get(Calendar.HOUR_OF_DAY));
		tvHour = addLabel("时");
		pvMinute = addPicker(0, 59, mSelectedTime.get(Calendar.MINUTE));
		tvMinute = addLabel("分");
		// The hour and minute wheels exist in every mode but start hidden until
		// setViewType(TYPE_PICK_TIME) is called.
		setViewType(TYPE_PICK_DATE);
	}

	private NumberPicker addPicker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Pads to two digits, so 5 shows as 05.
				return String.format("%02d", value);
			}
		});
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(this);
		// Width 0 with weight 1 gives each wheel an equal share of the row's free width, while the
		// labels keep their own width.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private TextView addLabel(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		addView(tv);
		return tv;
	}

	/**
	 * {@link #TYPE_PICK_DATE} shows the date wheels only, {@link #TYPE_PICK_TIME} adds hour and
	 * minute.
	 */
	public void setViewType(int viewType) {
		int visibility = viewType == TYPE_PICK_TIME ? View.VISIBLE : View.GONE;
		pvHour.setVisibility(visibility);
		tvHour.setVisibility(visibility);
		pvMinute.setVisibility(visibility);
		tvMinute.setVisibility(visibility);
	}

	public void setOnSelectedChangeListener(onSelectedChangeListener listener) {
		this.onSelectedChangeListener = listener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == pvYear || picker == pvMonth) {
			// The day wheel follows the month's length; a day past it is pulled back to the last day.
			mSelectedTime.set(Calendar.DAY_OF_MONTH, 1);
			mSelectedTime.set(Calendar.YEAR, pvYear.getValue());
			mSelectedTime.set(Calendar.MONTH, pvMonth.getValue() - 1);
			int maxDay = mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH);
			pvDay.setMaxValue(maxDay);
		}
		mSelectedTime.set(pvYear.getValue(), pvMonth.getValue() - 1, pvDay.getValue(), pvHour.getValue(),
				pvMinute.getValue());
		if (onSelectedChangeListener != null) {
			onSelectedChangeListener.onSelected(this, mSelectedTime.getTimeInMillis());
		}
	}
}
