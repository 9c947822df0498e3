/*
 * Fragment that shows ad images in a ViewPager with a row of dots, optionally wrapping and
 * advancing on a timer. setData needs the views made in onCreateView, and setCycle must be called
 * before it. setWheel starts a self-reposting timer that stops once the activity is gone or
 * wheeling is off. With cycling, page positions run one ahead of ad and dot indexes, and settling
 * on a padding page jumps to the real page.
 */
package com.zalletia.saas.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalletia.saas.R;

import java.util.List;

/**
 * 广告轮播: a pager of ad images with a row of dots, optionally wrapping around and turning by
 * itself. For wrapping the caller passes the views padded as [last, all ads..., first]; leaving
 * either padding page jumps without animation to the real page it copies.
 */
public class CycleViewPager extends Fragment {

	/** 轮播图片点击监听 */
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private List<ImageView> imageViews;
	private List<ADInfo> infos;
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	/** 轮播间隔(毫秒) */
	private int time = 5000;
	/** 当前页 */
	private int currentPosition = 0;
	/** 是否循环 */
	private boolean isCycle = false;
	/** 是否轮播 */
	private boolean isWheel = false;
	/** 手指按住翻页时暂停轮播 */
	private boolean isScrolling = false;
	private final Handler handler = new Handler();

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself only while all these hold, so turning wheeling off or losing the
			// activity ends the chain.
			if (getActivity() != null && isWheel && imageViews != null && imageViews.size() > 1) {
				if (!isScrolling) {
					// During a drag this turn is skipped, but the timer keeps running. In cycle
					// mode, moving onto the trailing padding page is fine, because the idle jump
					// sends the pager back to page 1.
					viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				}
				handler.postDelayed(runnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		return view;
	}

	/**
	 * 初始化viewpager. With cycling on, views holds two more pages than list; the dots count the
	 * ads only.
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews = views;
		indicatorLayout.removeAllViews();
		int ivSize = views.size();
		if (ivSize == 0) {
			return;
		}
		// With 3 ads and cycling, the views are [ad3, ad1, ad2, ad3, ad1]: 5 pages and 3 dots.
		int count = isCycle ? ivSize - 2 : ivSize;
		indicators = new ImageView[count];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < count; i++) {
			View v = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
			indicatorLayout.addView(v);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Padding pages map to -1 or to one past the last dot; setIndicator ignores both,
				// and the jump that follows sets the right dot.
				setIndicator(isCycle ? position - 1 : position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only an active drag pauses the timer; settling after a fling does not.
				isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING;
				// The jump off a padding page waits until the page has settled.
				if (state == ViewPager.SCROLL_STATE_IDLE && isCycle) {
					int max = imageViews.size() - 1;
					if (currentPosition == 0) {
						// With 5 pages, position 0 copies the last ad and goes to 3, and position
						// 4 copies the first ad and goes to 1.
						viewPager.setCurrentItem(max - 1, false);
					} else if (currentPosition == max) {
						viewPager.setCurrentItem(1, false);
					}
				}
			}
		});
		// Starts on the first real ad, which is page 1 when cycling.
		currentPosition = isCycle && ivSize > 2 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(isCycle ? currentPosition - 1 : currentPosition);
	}

	private void setIndicator(int selectedPosition) {
		// Also covers cycling with exactly two views, where there are no dots and the start index
		// is -1.
		if (selectedPosition < 0 || selectedPosition >= indicators.length) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selectedPosition ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	/** 设置指示器居中 (by default the dots sit at the right). */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	/** 是否循环, to be set before setData */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 是否轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing first keeps repeated calls from stacking timers.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/** 设置轮播暂停时间(毫秒) */
	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public void onDestroyView() {
		// Stops the timer before the pager's view is torn down.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A padding page stands for the ad it copies.
						int index = isCycle ? (position - 1 + infos.size()) % infos.size() : position;
						mImageCycleViewListener.onImageClick(infos.get(index), index, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}
}
