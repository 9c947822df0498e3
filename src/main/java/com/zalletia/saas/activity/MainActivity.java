/*
 * Lets the user pick a start time and toggle a whole-day flag with a button. A tap on the start
 * row opens a dialog holding a PickTimeView in time mode; the dialog is built on first use and
 * reused after that.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalletia.saas.R;
import com.zalletia.saas.widget.PickTimeView;

public class MainActivity extends Activity implements View.OnClickListener, PickTimeView.onSelectedChangeListener {
	
	private LinearLayout begintime;
	private LinearLayout endtime;
	private Dialog dialog;
	PickTimeView pickTime;
	private Button wholeday;
	/**
	 * Whole-day state: set to false in onCreate and flipped on each tap of the button, whose
	 * background shows on or off.
	 */
	private boolean forWholeday;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		forWholeday = false;
		initView();
	}
	private void initView() {
		begintime = (LinearLayout) findViewById(R.id.begin_time);
		endtime = (LinearLayout) findViewById(R.id.end_time);
		begintime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		wholeday = (Button) findViewById(R.id.wholeday);
		wholeday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap swaps the background drawable and the flag together, so the two always
				// match.
				if (forWholeday) {
					wholeday.setBackgroundResource(R.drawable.off);
					forWholeday = false;
				}else {
					wholeday.setBackgroundResource(R.drawable.turn);
					forWholeday = true;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.begin_time) {
			initDialog();
			dialog.show();
		}else if (v.getId() == R.id.end_time) {
			
		}
	}
	private void initDialog() {
		// The dialog is built only on the first tap and kept in the field, so later taps reuse the
		// same dialog and picker.
		if (null == dialog) {
			dialog = new Dialog(this, R.style.custom_dialog);
			dialog.setCanceledOnTouchOutside(true);

			Window win = dialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// The dialog window spans the screen width and wraps its content height.
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = -1;
			win.setAttributes(params);

			dialog.setContentView(R.layout.datatime);
			pickTime = (PickTimeView) dialog.findViewById(R.id.pickTime);
			pickTime.setViewType(PickTimeView.TYPE_PICK_TIME);
			// This activity receives the picker's changes in onSelected, which reacts only when
			// the event comes from this picker.
			pickTime.setOnSelectedChangeListener(this);
		}
		
	}
	@Override
	public void onSelected(PickTimeView view, long timeMillis) {
		if (view == pickTime) {
			
		}
	}
}
