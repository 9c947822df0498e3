package com.zalletia.saas.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载: a SwipeRefreshLayout that also names a listener for loading more rows.
 */
public class RefreshLayout extends SwipeRefreshLayout {

	/** 加载更多的监听器 */
	public interface OnLoadListener {
		void onLoad();
	}

	public RefreshLayout(Context context) {
		super(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
