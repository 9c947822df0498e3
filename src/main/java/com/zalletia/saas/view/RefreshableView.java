package com.zalletia.saas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalletia.saas.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新: a vertical layout whose content is its child from the layout file. When the content
 * is scrolled to its top, pulling down reveals a header; releasing it past the header's height
 * starts a refresh, which the screen ends with finishRefresh.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener refreshListener;
	private View refreshView;
	private TextView refreshHint;
	private View refreshTimeLayout;
	private TextView refreshTime;
	private ProgressBar progress;
	/** Top margin of the hidden header: minus its height. */
	private int refreshTargetTop;
	private boolean isRefreshing = false;
	private float lastY;
	private int touchSlop;

	public RefreshableView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is 60dp tall. At density 2, for example, this is -120, which hides the whole
		// header above the top edge.
		refreshTargetTop = -(int) (60 * getResources().getDisplayMetrics().density);
		refreshView = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		refreshHint = (TextView) refreshView.findViewById(R.id.refresh_hint);
		refreshTimeLayout = refreshView.findViewById(R.id.refresh_time_layout);
		refreshTime = (TextView) refreshView.findViewById(R.id.refresh_time);
		progress = (ProgressBar) refreshView.findViewById(R.id.progress);
		// The header's height equals the hidden offset, so a top margin of 0 shows all of it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		// The header goes first; the children from the layout file follow it.
		addView(refreshView, 0, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 结束刷新: hides the header again and shows when the refresh ended.
	 */
	public void finishRefresh() {
		isRefreshing = false;
		progress.setVisibility(View.GONE);
		refreshHint.setText(R.string.pull_to_refresh_pull_label);
		// This is the device's local time as month-day hour:minute.
		refreshTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		refreshTimeLayout.setVisibility(View.VISIBLE);
		setHeaderTop(refreshTargetTop);
	}

	/**
	 * A downward move starting while the content cannot scroll further up is taken over here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - lastY;
			// Index 1 is the content, because the header is always child 0.
			View content = getChildCount() > 1 ? getChildAt(1) : null;
			// When the content cannot scroll up it is at its top. With no content, every pull past
			// the slop is taken.
			if (!isRefreshing && dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
				// lastY is reset so onTouchEvent measures the pull from where it was taken over,
				// not from the first touch.
				lastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// During a refresh nothing is consumed, and the header stays at 0 until finishRefresh.
		if (isRefreshing) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = e.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger's move, so the header is felt to resist.
			int top = getHeaderTop() + (int) ((e.getRawY() - lastY) / 2);
			lastY = e.getRawY();
			// Clamped so pushing back up never moves the header above its hidden position.
			setHeaderTop(Math.max(refreshTargetTop, top));
			// At top 0 the whole header shows, which is the release threshold. Starting from -120,
			// that takes about 240 px of finger travel.
			refreshHint.setText(top > 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// This is the same threshold the hint shows.
			if (getHeaderTop() > 0) {
				isRefreshing = true;
				setHeaderTop(0);
				progress.setVisibility(View.VISIBLE);
				refreshHint.setText(R.string.pull_to_refresh_refreshing_label);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderTop(refreshTargetTop);
			}
			return true;
		}
		return false;
	}

	private int getHeaderTop() {
		return ((LayoutParams) refreshView.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		lp.topMargin = top;
		// setLayoutParams requests a layout, which moves the header and the content below it.
		refreshView.setLayoutParams(lp);
	}
}
