/*
 * Builds one equally weighted title per string and draws an underline beneath them. mTabWidth, the
 * view's width divided by the title count, is set in onSizeChanged or setTitles, whichever has
 * both numbers first. scroll turns a pager position and offset into mTranslationX, and
 * dispatchDraw draws the line at that offset after the titles.
 */
package com.zalletia.saas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.saas.R;

/**
 * 标签栏: one title per page side by side, with a bar under them that follows the pager as it
 * scrolls. Tapping a title reports it.
 */
public class SimpleViewPagerIndicator extends LinearLayout {

	public interface TitleOnClickListener {
		void onClick(String title, int position);
	}

	private String[] mTitles;
	private int mTabCount;
	/**
	 * Left x of the underline, set only by scroll.
	 */
	private float mTranslationX;
	private Paint mPaint = new Paint();
	/**
	 * Stays 0, so no visible line is drawn, until both the width and the titles are known.
	 */
	private int mTabWidth;
	private TitleOnClickListener titleOnClickListener;

	public SimpleViewPagerIndicator(Context context) {
		this(context, null);
	}

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.title_background));
		mPaint.setStrokeWidth(6.0f);
		// Clears LinearLayout's no-drawing flag.
		setWillNotDraw(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Guards the division, since the size can change before any titles are set.
		if (mTabCount > 0) {
			mTabWidth = w / mTabCount;
		}
	}

	public void setTitles(String[] titles) {
		mTitles = titles;
		mTabCount = titles.length;
		// Before the first layout the width is 0, so the tab width is left for onSizeChanged to
		// fill in.
		if (getWidth() > 0) {
			mTabWidth = getWidth() / mTabCount;
		}
		// Replaces any earlier titles, so calling this again does not append.
		removeAllViews();
		for (int i = 0; i < mTabCount; i++) {
			// A final copy per title, so each listener reports its own index.
			final int position = i;
			TextView tv = new TextView(getContext());
			// Width 0 with weight 1 splits the row equally, which matches the w / mTabCount used
			// for the underline.
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#333333"));
			tv.setText(mTitles[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (titleOnClickListener != null) {
						titleOnClickListener.onClick(mTitles[position], position);
					}
				}
			});
			addView(tv);
		}
	}

	public void setTitleOnClickListener(TitleOnClickListener titleOnClickListener) {
		this.titleOnClickListener = titleOnClickListener;
	}

	/**
	 * Moves the bar to the given page plus the fraction scrolled towards the next one.
	 */
	public void scroll(int position, float offset) {
		// For example, with a width of 720 and 3 tabs, mTabWidth is 240; position 1 with offset
		// 0.5 gives 360, halfway between the second and third titles.
		mTranslationX = mTabWidth * (position + offset);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the line sits on top of the titles.
		super.dispatchDraw(canvas);
		// save and restore keep the translation from leaking into later drawing on this canvas.
		canvas.save();
		// The line runs one tab wide, 2 px above the bottom edge.
		canvas.translate(mTranslationX, getHeight() - 2);
		canvas.drawLine(0, 0, mTabWidth, 0, mPaint);
		canvas.restore();
	}
}
