/*
 * Shows one app-store item passed in the intent: its icon, title and average rating, plus a set of
 * tabs, and for a logged-in admin an order button when the server says the app can be ordered.
 * onCreate reads the item and the stored user, then sets up the views, the rating request, the tab
 * fragments and the pager events in that order. The order button opens AppOrderActivity with a URL
 * built from manifest meta-data. When AppOrderActivity.action is broadcast locally, the page
 * unregisters its receiver and closes.
 */
package com.zalletia.saas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.AppStoreItem;
import com.zalletia.saas.constant.SharedPreferencesConstant;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AppIsOrderRequestDto;
import com.zalletia.saas.remote.dtos.AppIsOrderResponseDto;
import com.zalletia.saas.remote.dtos.StarlevelResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.SimpleViewPagerIndicator;

import java.math.BigDecimal;

/**
 * 应用详情
 * @className: AppDetailActivity
 * @packageName: com.zalletia.saas.activity
 */
public class AppDetailActivity extends BaseActivity
{
	/**
	 * Read from the "data" extra in onCreate and used by every setup method without a null check,
	 * so callers must always supply it.
	 */
	private  AppStoreItem detail;//应用的详情对象
	private Button appbtn;//订购按钮
	private RatingBar apprating;//应用评分
	private TextView counts,apptitle;
	private ImageView appImg;
	/**
	 * Read once from shared preferences under "CurrentUser"; handed to each tab fragment, and its
	 * id and admin flag feed the order check.
	 */
	private UserDto userDto;//登录用户对象
	private String buttonname;
	
    private SimpleViewPagerIndicator mIndicator;

    /**
     * mTitles and mFragments have the same length, and index i in both is pager position i.
     */
    private String[] mTitles;
    private TabFragment[] mFragments;

    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
	protected TextView comment_count;
	LocalBroadcastManager mLocalBroadcastManager;
	/** 订购广播的接收器 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 收到订购广播后注销接收器并关闭当前页面
		@Override
		public void onReceive(Context context, Intent intent) 
		{			
			mLocalBroadcastManager.unregisterReceiver(this);
			finish();
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonTitleBar.getTitleBar(this, "应用详情");
		//接收参数
		detail = (AppStoreItem)getIntent().getSerializableExtra("data");
		setContentView(R.layout.activity_appdetail);
		userDto = getSharedPreferences().getObject("CurrentUser",UserDto.class);
		// The comment flag picks three tabs or two; with it false, positions 0 and 1 are details
		// and recommendations, and no comment fragment is created.
		if(detail.isIsshowconment())
			mTitles = new String[] { "详细信息", "评论", "推荐" };
		else
			mTitles = new String[] { "详细信息", "推荐" };

        mFragments = new TabFragment[mTitles.length];
        // Hidden by whichever request callback runs first: the rating callback or the order-check
        // callback.
        T.showLoading(this, "正在加载...");
		// initViews must run first, because the later steps and the rating callback use the views
		// it looks up.
		initViews();
		loadCommentData();
        initDatas();
        initEvents();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppOrderActivity.action);
		// Registered last, so mLocalBroadcastManager stays null if onCreate fails earlier;
		// onDestroy checks for that.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		System.out.println("AppDetailActivity____onResume");
		// Re-running initViews repeats the order check and the image load each time the page
		// returns to the foreground, so the button follows the server's current answer.
		initViews();
	}

	@Override
	public void onDestroy()
	{
		if (mLocalBroadcastManager != null)
			mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	/**
	 * 加载评分信息
	 */
	private void loadCommentData() 
	{
		SaaSClient.Getstarlevel(getApplicationContext(), detail.getId(), new HttpResponseHandler<StarlevelResponseDto>() 
		{
			@Override
			public void onSuccess(StarlevelResponseDto result) 
			{
				try 
				{
					// For example, a sum of 12 gives the label "12份评分".
					String counts =String.valueOf(result.getSum());
					comment_count.setText(counts + "份评分");
					// If avg is null or any view is missing, the exception is caught and logged,
					// and the loading dialog is still hidden below.
					BigDecimal stars = result.getAvg();
					float starlevel = stars.floatValue();
					apprating.setRating(starlevel);
				}
				catch (Exception e)
				{
					L.e("BaseActivity", e.toString());
				}
				T.hideLoading();
			}
			@Override
			public void onFailure(int code, String t)
			{
				T.hideLoading();
			}
		});
	}
	/**
	 * 设置事件
	 */
	private void initEvents() 
	{
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int position) 
			{
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) 
			{
				// Forwarding the fractional offset lets the indicator follow the finger, e.g.
				// halfway from tab 0 to tab 1 gives scroll(0, 0.5).
				mIndicator.scroll(position, positionOffset);
			}
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				
			}
		});
		mIndicator.setTitleOnClickListener(new SimpleViewPagerIndicator.TitleOnClickListener() 
		{
			@Override
			public void onClick(String title, int position) 
			{
				mViewPager.setCurrentItem(position);
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initDatas() 
	{
		mIndicator.setTitles(mTitles);
        for (int i = 0; i < mTitles.length; i++)
        {
            mFragments[i] = TabFragment.newInstance(mTitles[i],detail,userDto);
        }
        // The adapter serves the fragments built above rather than creating new ones, so a
        // position always maps to the same fragment.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
			@Override
			public int getCount()
			{
				return mTitles.length;
			}

			@Override
			public Fragment getItem(int position)
			{
				return mFragments[position];
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
	}
	/**
	 * 初始化控件
	 */
	private void initViews() 
	{
		mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		appImg = (ImageView)findViewById(R.id.detail_app_img);
		apptitle = (TextView)findViewById(R.id.detail_app_title);
		apprating = (RatingBar)findViewById(R.id.detail_app_rating);
		appbtn = (Button)findViewById(R.id.detail_app_btn);
		comment_count=(TextView)findViewById(R.id.textView1);
		// The order check runs only for a logged-in user whose stored profile marks them as admin;
		// otherwise the button is left as the layout defines it.
		if(this.getCurrent()!=null){//用户已登录
			
		AppIsOrderRequestDto appIsOrderRequestDto=new AppIsOrderRequestDto();
		appIsOrderRequestDto.setAppid(detail.getId());
		appIsOrderRequestDto.setUserid(userDto.getUserid());
		if(userDto.getIsadmin()){//判断是否为管理员
				SaaSClient.APPisorder(this, appIsOrderRequestDto,new HttpResponseHandler<AppIsOrderResponseDto>()
				{
				@Override
				public void onSuccess(
						AppIsOrderResponseDto result) {
					T.hideLoading();
					// Only the code "000" shows the order button; any other code hides it.
					if(result.getCode().equals("000")){	
				    appbtn.setVisibility(View.VISIBLE);//展示订购按钮
					appbtn.setText("订购");
					appbtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent=new Intent(AppDetailActivity.this,AppOrderActivity.class);
							// Stays empty if the package lookup fails, and the order page is still
							// started with it.
							String url="";
							try {
								ApplicationInfo appInfo = AppDetailActivity.this.getApplicationContext().getPackageManager()
										.getApplicationInfo(AppDetailActivity.this.getPackageName(),
												android.content.pm.PackageManager.GET_META_DATA);
								  // Nothing is inserted between the "appclienturl" meta-data value
								  // and "code=", so the value itself decides how the item code is
								  // appended.
								  url=appInfo.metaData.getString("appclienturl")+"code="+detail.getCode();

							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								
							} 
							intent.putExtra("url", url);
							startActivity(intent);							
							
						}
					});
					}else{
						appbtn.setVisibility(View.GONE);//订购按钮不可见
					}
					
				}

				@Override
				public void onFailure(int code,
						String msg) {
					T.hideLoading();
					// The no-network code gets its own message; every other failure shows the
					// generic busy message.
					if(code == SharedPreferencesConstant.NoNetworkStatusCode){
						T.showLong(getApplicationContext(), SharedPreferencesConstant.NoNetworkMessage);
					} else {
						T.showLong(AppDetailActivity.this, "系统繁忙，请稍后再试...");
					}
					
				}		
				});
		}
	}
		AsynImageLoader loader = new AsynImageLoader();
		String fileName = MD5Util.MD5(detail.getImg());
		// The local cache path is AppImgs/<item id>/<MD5 of the image URL>, the same scheme the
		// app-management list uses, so both screens share cached icons.
		String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/"+detail.getId()).getPath()+"/"+fileName;
		loader.showImageAsyn2(this, appImg, localpath, detail.getImg(), R.drawable.icon_loading);
		apptitle.setText(detail.getTitle());
	}
}
