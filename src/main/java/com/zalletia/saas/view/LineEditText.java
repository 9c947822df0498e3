package com.zalletia.saas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 下划线输入框: an EditText drawn with a thin line along its bottom instead of a box.
 */
public class LineEditText extends EditText {

	private Paint mPaint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#dddddd"));
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The line is drawn after the text, so the text never covers it.
		super.onDraw(canvas);
		// The line follows the scroll so it stays at the visible bottom edge.
		int y = getScrollY() + getHeight() - 1;
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
	}
}
