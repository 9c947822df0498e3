/*
 * Shows a splash screen that either moves straight on to AppStoreActivity after a delay or, on the
 * first launch, runs a four-page swipeable guide. A boolean stored in the login_welcome
 * preferences file picks the path, and the button on the last guide page clears it so later
 * launches take the delayed path. The guide's PagerAdapter serves views inflated in advance from
 * pageview, sets each page's picture from a parallel resource array, and repaints the four
 * indicator dots from the pager's current page. Resume and pause are reported to JPush.
 */
package com.zalletia.saas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.zalletia.saas.R;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.TagDbBean;

import java.util.ArrayList;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before the returning-user path leaves the splash screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * True until the guide has been finished once; it is true when no value is stored.
	 */
	Boolean first = true;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	ImageView login_welcome;

	/**
	 * Guide pages in display order; position i here pairs with mResIds[i].
	 */
	private ArrayList<View> pageview;

	private ViewPager viewPager;

	private LinearLayout ll_yuan;

	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	ImageView iv4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		login_welcome = (ImageView) this.findViewById(R.id.iv_login_welcome);
		ll_yuan = (LinearLayout) findViewById(R.id.ll_yuan);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);

		sp = getSharedPreferences("login_welcome", MODE_WORLD_READABLE);
		editor = sp.edit();
		first = sp.getBoolean("login_welcome", true);

		if (!first) {
			// Returning users skip the guide, so the dots are hidden, and after the delay the
			// activity finishes itself so Back does not return to it.
			ll_yuan.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(SplashActivity.this, AppStoreActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			}, SPLASH_DISPLAY_LENGHT);
		} else {

			ll_yuan.setVisibility(View.VISIBLE);

			viewPager = (ViewPager) this.findViewById(R.id.viewPager);

			LayoutInflater inflater = getLayoutInflater();

			View view1 = inflater.inflate(R.layout.item01, null);
			View view2 = inflater.inflate(R.layout.item02, null);
			View view3 = inflater.inflate(R.layout.item03, null);
			View view4 = inflater.inflate(R.layout.item04, null);
			Button bt_welcome = (Button) view4.findViewById(R.id.bt_welcome);
			bt_welcome.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					login_welcome.setVisibility(View.GONE);
					// commit writes synchronously, so the flag is stored before the next activity
					// starts.
					editor.putBoolean("login_welcome", false);
					editor.commit();
					Intent mainIntent = new Intent(SplashActivity.this, AppStoreActivity.class);
					SplashActivity.this.startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			});

			pageview = new ArrayList<View>();
			pageview.add(view1);
			pageview.add(view2);
			pageview.add(view3);
			pageview.add(view4);

			// Must keep the same length and order as pageview, because instantiateItem indexes it
			// by page position.
			final int[] mResIds = { R.drawable.oa_1, R.drawable.call_2, R.drawable.news_3, R.drawable.yunshichang_4 };

			PagerAdapter mPagerAdapter = new PagerAdapter() {

				@Override
				public int getCount() {

					return pageview.size();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {

					// Highlight the page indicator dot matching the current page
					int count = viewPager.getCurrentItem();

					// Exactly one dot gets the highlighted drawable for positions 0 to 3, and any
					// other position leaves the dots unchanged; this runs whenever the pager calls
					// isViewFromObject, not from a page-change listener.
					if (count == 0) {
						iv1.setImageDrawable(getResources().getDrawable(R.drawable.yuan_item));
						iv2.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv3.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv4.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
					}

					if (count == 1) {

						iv1.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv2.setImageDrawable(getResources().getDrawable(R.drawable.yuan_item));
						iv3.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv4.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));

					}

					if (count == 2) {
						iv1.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv2.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv3.setImageDrawable(getResources().getDrawable(R.drawable.yuan_item));
						iv4.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));

					}

					if (count == 3) {
						iv1.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv2.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv3.setImageDrawable(getResources().getDrawable(R.drawable.yuan_hui));
						iv4.setImageDrawable(getResources().getDrawable(R.drawable.yuan_item));

					}
					// Each page's key is the view itself, so identity decides the match.
					return (arg0 == arg1);
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {

					// Detaches the view but keeps it in pageview, so it can be added again when
					// the page returns.
					container.removeView(pageview.get(position));
				}

				@Override
				public int getItemPosition(Object object) {

					return super.getItemPosition(object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {

					View view = pageview.get(position);
					ImageView imageView = (ImageView) view.findViewById(R.id.image);
					// The picture is set as the image view's background, not as its image source.
					imageView.setBackgroundDrawable(getResources().getDrawable(mResIds[position]));

					// Inserted at index 0 of the container; the returned key is the view itself,
					// which is what isViewFromObject compares.
					container.addView(view, 0);
					return pageview.get(position);
				}
			};

			viewPager.setAdapter(mPagerAdapter);
			viewPager.setCurrentItem(0);
			// Keeps one page on each side of the current page attached.
			viewPager.setOffscreenPageLimit(1);
			
			DbHelper<TagDbBean> tagBean = new DbHelper<TagDbBean>();
			tagBean.queryForAll(SplashActivity.this, TagDbBean.class);
			
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume here and pause below to the JPush SDK, matching the activity lifecycle.
		JPushInterface.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
