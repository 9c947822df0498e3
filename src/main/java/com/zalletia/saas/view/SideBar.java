/*
 * Draws the 27 index entries spread evenly down its height and turns the touch position into an
 * entry. choose holds the highlighted index: dispatchTouchEvent sets it, tells the listener and
 * fills the dialog text view, and onDraw colours that entry. Lifting or cancelling the touch
 * resets choose to -1, hides the dialog and clears the background.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalletia.saas.R;

/**
 * 右侧A-Z字母索引: touching or sliding over a letter reports it, and the letter is shown large in
 * the text view set with setTextView while the finger is down.
 */
public class SideBar extends View {

	/**
	 * The order of this array is both the drawing order from top to bottom and the index the touch
	 * math returns, with "#" in the last slot.
	 */
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/** 触摸事件 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母, -1 when none */
	private int choose = -1;
	/**
	 * One Paint is shared by all entries, so colour and bold are set again for each one.
	 */
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// 每一个字母的高度
		float singleHeight = (float) height / letters.length;
		paint.setAntiAlias(true);
		// The text is 70% of a slot and its baseline sits 80% down the slot. For example, a height
		// of 540 gives 20 px slots and 14 px text, and B's baseline is at 36.
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// Centred horizontally by measuring each letter, since glyph widths differ.
			float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
			float yPos = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// The letter under the finger: the bar's height is split evenly among the letters.
		final int c = (int) (event.getY() / getHeight() * letters.length);

		// The selection is cleared on both up and cancel, so the highlight and dialog never stay
		// after the touch ends.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// The background is set on each down and move event, not only the first.
		setBackgroundResource(R.drawable.sidebar_background);
		// c != choose makes the listener fire once per letter change rather than on every move,
		// and the range check drops positions past the bottom, where c is 27 or more.
		if (c != choose && c >= 0 && c < letters.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(letters[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = c;
			invalidate();
		}
		return true;
	}
}
