/*
 * Shows a store screen with a looping banner of server ads and a list of store apps grouped under
 * tag headers, plus a search box that filters apps by name. On create it syncs tags, then apps,
 * from the server in pages into the local database. It keeps a per-table cursor in LastUpdateBean
 * rows, and when a sync pulls rows and its last page arrives, the list is rebuilt through loadData
 * and initData. The fields applist, appTypes, allItem, mark and namestring are shared state:
 * loadData fills applist from the database, initData flattens it into allItem, and the single
 * adapter reads allItem on every draw. Tab buttons and banner or list clicks open other
 * activities, and a local broadcast from AppOrderActivity finishes this one.
 */
package com.zalletia.saas.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.saas.R;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.AppStoreItem;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppUseDbBean;
import com.zalletia.saas.db.bean.LastUpdateBean;
import com.zalletia.saas.db.bean.TagDbBean;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.AdvertisingMarketingDto;
import com.zalletia.saas.remote.dtos.AdvertisingMarketingResponseDto;
import com.zalletia.saas.remote.dtos.AppIncrementDto;
import com.zalletia.saas.remote.dtos.AppIncrementResponseDto;
import com.zalletia.saas.remote.dtos.AppUseDto;
import com.zalletia.saas.remote.dtos.TagIncrementResponseDto;
import com.zalletia.saas.remote.dtos.TagResponseDto;
import com.zalletia.saas.remote.dtos.UserDto;
import com.zalletia.saas.util.AsynImageLoader;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.MD5Util;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.ADInfo;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.CycleViewPager;
import com.zalletia.saas.view.ViewFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity shown as the store tab: it stores currentTab 3 on create and sends the other tab
 * buttons to LoginActivity with their own tab index.
 */
public class AppStoreActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * List of tag headers and apps; its height is set in code once, when the adapter is first
	 * built.
	 */
	private ListView appstore_rmtj;
	SimpleAdapter Adapter_rmtj;
	
	// 本人信息
	private UserDto current; 
	/**
	 * Banner fragment, looked up again on each ads response; when it is null, initialize skips all
	 * pager setup.
	 */
	private CycleViewPager cycleViewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	
	/**
	 * Apps currently shown: copies of applistdb entries that pass the search filter. Once created
	 * it is cleared and refilled, not replaced.
	 */
	private List<AppStoreItem> applist;
	/**
	 * Every visible store app from the database, sorted by the sort field and rebuilt on each
	 * loadData call.
	 */
	private List<AppStoreItem> applistdb;
	/**
	 * Visible tags, cached; loadData reads them from the database again only after a sync sets
	 * this back to null.
	 */
	private List<TagDbBean> appTypes;
	private ClearEditText  sClearEditText;
    private LinearLayout activity_appstore_llad;
	private String namestring;//模糊查询的字符串
	/**
	 * Filter mode for loadData: 1 shows all apps, 0 keeps only titles that contain namestring.
	 */
	private int mark;
	private TextView tv_no;
	/**
	 * True between onResume and onPause; initialize builds banner image views only while it is
	 * true.
	 */
	private boolean show;
	private SharedPreferencesUtils sharedPreferencesUtils;
	/**
	 * Rows backing the adapter, one header or app per entry. initData replaces this list, and the
	 * adapter reads it through the field, so notifyDataSetChanged picks up the new list.
	 */
	private List<ListViewItem> allItem;
	
	/**
	 * Display width in pixels, read in onCreate and used to size the banner.
	 */
	int screenWidth;
	
	RelativeLayout rl_message;
	RelativeLayout rl_call;
	RelativeLayout rl_yunshichang;
	RelativeLayout rl_work;
	RelativeLayout rl_linkman;
	
	int userid;
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts the tag sync before the layout is set; the tag handler chains into the app sync
		// and reloads the list when data arrives.
		GetAppTagIncrement();
		
		// Show all apps until the user types in the search box.
		mark=1;
		getSharedPreferences().setValue("currentTab", 3);
		if(getCurrent()!=null){
			// Only a stored user is checked for expiry; with no user the store opens as is.
			CheckExpires();
		}
		setContentView(R.layout.activity_appstore2);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		show=true;
		// initView must run before loadData, because initData writes to tv_no and appstore_rmtj.
		initView();
		loadData();

		// Listens for AppOrderActivity.action so another screen can close this one; the receiver
		// is unregistered in onDestroy or in the receiver itself.
		IntentFilter mFilter = new IntentFilter();  
        mFilter.addAction(AppOrderActivity.action);
        mLocalBroadcastManager= LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, mFilter);
	}
	/**
	 * Compares the user's effect time with the time one day from now. If the effect time is at or
	 * after that point, LoginActivity is started and this activity stays. If it is sooner, empty
	 * or unparsable, a toast is shown and the user is logged out. Example: an effect time 12 hours
	 * away is before now plus one day, so logout runs.
	 */
	private void CheckExpires(){
		Date expirs = null;
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		now = calendar.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(!TextUtils.isEmpty(getCurrent().getEffecttime())){
			
			Log.i("test", "...getCurrent().getEffecttime()....."+getCurrent().getEffecttime());
			try {
				// A parse failure is printed and leaves expirs null, which leads to logout below.
				expirs = sdf.parse(getCurrent().getEffecttime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("test", "...now...."+now);
		if(expirs != null && !now.after(expirs)){
			// 跳转到登录界面
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			Toast.makeText(this, "登录超过90天，请重新登录", Toast.LENGTH_LONG).show();
			logout();
		}		
	}
	/**
	 * Clears the CurrentUser, Users, UserApp and Linkmen preferences and resets the group offline
	 * reminder list and the breadyReceive flag. It then starts LoginActivity and finishes this
	 * screen.
	 */
	private void logout() {
		getSharedPreferences().setObject("CurrentUser", null);
		getSharedPreferences().setObject("Users", null);
		getSharedPreferences().setValue("UserApp", "");
		getSharedPreferences().setObject("Linkmen", null);
		SaaSApplication.setGroupOfflineMessageRemindlist(new HashMap<>());
		
		SaaSApplication.breadyReceive=false;
		// 跳转到登录界面
		startActivity(new Intent(this, LoginActivity.class));
		// finish removes the store from the back stack after logout.
		finish();
	}
	
	/**
	 * Creates the preferences helper on first use; synchronized so concurrent callers share one
	 * instance.
	 */
	@Override
	protected synchronized SharedPreferencesUtils getSharedPreferences() {
		if (sharedPreferencesUtils == null)
			sharedPreferencesUtils = new SharedPreferencesUtils(this);
		return sharedPreferencesUtils;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("AppStore____onResume");
		show=true;
		// Ads are fetched again on every resume, so the banner follows the server each time the
		// screen returns.
		GetAds();
	}

	/**
	 * A failed request is ignored and leaves the banner as it was.
	 */
	private void GetAds(){
		SaaSClient.getAds(this, new HttpResponseHandler<AdvertisingMarketingResponseDto>() {
			@Override
			public void onSuccess(AdvertisingMarketingResponseDto result) {
				initialize(result.getAds());
			}
			@Override
			public void onFailure(int code, String error) {
			}
		});
	}

	/*广告ADD*/
	@SuppressLint("NewApi")
	private void initialize(List<AdvertisingMarketingDto> ads) {	
		// Rebuilds the banner from an ads response. It resets infos and views, hides the banner
		// area when there are no ads, and otherwise hands the pages to the CycleViewPager.
		cycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		
		LinearLayout activity_appstore_llad=(LinearLayout)findViewById(R.id.activity_appstore_llad);
		// Banner height keeps a 750:269 width-to-height ratio using integer math: a 1080 px wide
		// screen gives 1080*269/750 = 387 px.
		int heigh=screenWidth*269/750;
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)activity_appstore_llad.getLayoutParams();
		linearParams.height=heigh;
		activity_appstore_llad.setLayoutParams(linearParams);
		
		activity_appstore_llad=(LinearLayout)findViewById(R.id.activity_appstore_llad);
		// New lists on each call, so a repeated response does not append to the previous pages.
		infos = new ArrayList<ADInfo>();
		views = new ArrayList<ImageView>();
		
		// A null ads list is treated like an empty one and hides the banner.
		if(ads!=null){
		for (int i = 0; i < ads.size(); i++) {
			ADInfo info = new ADInfo();
			info.setImage(ads.get(i).getImage());
			info.setUrl(ads.get(i).getUrl());
			infos.add(info);
		}
		}
		if(infos.size()==0){
			activity_appstore_llad.setVisibility(View.GONE);
		}else{
		activity_appstore_llad.setVisibility(View.VISIBLE);
		// Views get the last image first and the first image last, so three ads A, B, C give C, A,
		// B, C, A. When show is false, views stays empty while infos is still filled.
		if(show){
		views.add(getImageView(infos.get(infos.size() - 1).getImage()));
		for(int i=0;i<infos.size();i++){
			views.add(getImageView(infos.get(i).getImage()));
		}
		views.add(getImageView(infos.get(0).getImage()));
		}
		if(cycleViewPager!=null){
		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		//设置轮播
		if(infos.size()>1){
			// Auto-scrolling is turned on only when there is more than one ad.
			cycleViewPager.setWheel(true);
		}
		// 设置轮播时间
		cycleViewPager.setTime(2000);
		//设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
		}
		}
	}

	/**
	 * Opens a clicked ad. If the ad's URL equals the code of a listed app, it opens that app's
	 * detail page; otherwise it opens the URL in WebContainerActivity with an empty title. Clicks
	 * are ignored unless the pager is cycling and the ad has a URL.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(final ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle() && !TextUtils.isEmpty(info.getUrl())) {
				
				// Builds the list rows first if none exist yet, so the code lookup below has data.
				if(allItem==null||allItem.size()==0){
					loadData();
				}
				
				ListViewItem listviewitem=null;
				if(allItem!=null){
					// Keeps the last matching app row; the type check skips header rows before the
					// cast.
					for(ListViewItem app :allItem){
						if(app.getType()==0&&((AppStoreItem)app.getData()).getCode().equals(info.getUrl())){
							listviewitem=app;
						}
					}
				}
				if(listviewitem!=null){
					AppStoreItem item=(AppStoreItem)listviewitem.getData();
					Intent intent = new Intent(AppStoreActivity.this,AppDetailActivity.class);
					intent.putExtra("data", item);
					AppStoreActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent();
					 intent.putExtra("title", "");  
					 intent.putExtra("url", info.getUrl());  
					 intent.setClass(AppStoreActivity.this, WebContainerActivity.class);  
					AppStoreActivity.this.startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Names the cached ad image file by the MD5 of its URL inside the AdImgs folder, so each URL
	 * maps to one local file.
	 */
	private ImageView getImageView(String url){
		String fileName=MD5Util.MD5(url);
		String localpath=SaaSApplication.getInstance().getMyFilesDir("AdImgs").getPath()+"/"+fileName;
		return this != null ? ViewFactory.getImageView(this, localpath, url):null;		
	}
	
	/**
	 * Returns the sync cursor rows for one table key and owner id; the callers here pass owner 0
	 * and read only the first row.
	 */
	private List<LastUpdateBean> GetLastUpdateBean(int enterpriseOrUserid,String tablename){
		Map<String, Object> where=new HashMap<String, Object>();
		where.put("enterpriseOrUserid", enterpriseOrUserid);
		where.put("key", tablename);
		DbHelper<LastUpdateBean> lastupdatebean=new DbHelper<LastUpdateBean>();
		return lastupdatebean.queryForFieldValues(AppStoreActivity.this, LastUpdateBean.class, where);
	}
	
	/**
	 * Pulls tag changes since the stored cursor, upserts them by tid, and moves the cursor to the
	 * first tag of the page. While the server sets repeatsign to 1, it asks again with the new
	 * cursor. After the last page it reloads the list and starts the app sync. With no tags in the
	 * response, it goes straight to the app sync.
	 */
	private void GetAppTagIncrement(){
		// 下载应用分类
			String lastupdatetime="";
			int lastuaid=0;
			List<LastUpdateBean> lastupdatelist=GetLastUpdateBean(0,"tags");
			if(lastupdatelist!=null&&lastupdatelist.size()>0){
				LastUpdateBean lastupdate=lastupdatelist.get(0);
				lastupdatetime=lastupdate.getLastupdatetime();
				if(lastupdatetime==null){
					lastupdatetime="";
				}
				lastuaid=lastupdate.getLastid();
			}
			SaaSClient.GetTagIncrement(this, lastupdatetime, lastuaid, new HttpResponseHandler<TagIncrementResponseDto>() {
				@Override
				public void onSuccess(final TagIncrementResponseDto result) {
					try {
						if(result!=null &&result.getTags()!=null&&result.getTags().size()>0){
							DbHelper<TagDbBean> tagDbBean=new DbHelper<TagDbBean>();
							for(TagResponseDto dto:result.getTags()){
								// Existing tags are matched on tid and updated in place; unknown
								// tids get a new row.
								List<TagDbBean> apptags = tagDbBean.queryForEq(AppStoreActivity.this,TagDbBean.class, "tid", dto.getTid());
								if(apptags!=null&&apptags.size()>0){
									TagDbBean apptag=apptags.get(0);
									apptag.setTid(dto.getTid());
									apptag.setTname(dto.getTname());
									apptag.setOrderNumber(dto.getOrderNumber());
									apptag.setIsShowOnStore(dto.getIsShowOnStore());
									apptag.setLastupdatetime(dto.getLastupdatetime());
									tagDbBean.update(AppStoreActivity.this, apptag);
								}else{
									TagDbBean apptag=new TagDbBean();
									apptag.setTid(dto.getTid());
									apptag.setTname(dto.getTname());
									apptag.setOrderNumber(dto.getOrderNumber());
									apptag.setIsShowOnStore(dto.getIsShowOnStore());
									apptag.setLastupdatetime(dto.getLastupdatetime());
									tagDbBean.create(AppStoreActivity.this, apptag);
								}
							}
							
							// The cursor takes the first tag in the page, so it depends on the
							// order the server returns.
							TagResponseDto last=result.getTags().get(0);
							
							List<LastUpdateBean> lastupdatelist=GetLastUpdateBean(0,"tags");
							Date now=new Date();
							DbHelper<LastUpdateBean> lastupdatebean=new DbHelper<LastUpdateBean>();
							if(lastupdatelist!=null&&lastupdatelist.size()>0){
								LastUpdateBean lastupdate=lastupdatelist.get(0);
								//这里没有转UTC时间---------------------------
								lastupdate.setLastupdatetime(last.getLastupdatetime());
								lastupdate.setLastid(last.getTid());
								lastupdate.setModified(now);
								lastupdatebean.update(AppStoreActivity.this, lastupdate);
							}else{

								LastUpdateBean lastupdate=new LastUpdateBean();
								lastupdate.setEnterpriseOrUserid(0);
								lastupdate.setKey("tags");
							    //这里没有转UTC时间---------------------------
								lastupdate.setLastupdatetime(last.getLastupdatetime());
								lastupdate.setLastid(last.getTid());
								lastupdate.setCreated(now);
								lastupdate.setModified(now);
								lastupdatebean.create(AppStoreActivity.this, lastupdate);

							}
							// The cursor is saved before this repeat, so the next request sends
							// the updated values.
							if(result.getRepeatsign()==1){
								GetAppTagIncrement();
							}else{
								// 重新加载数据库
								applist=null;
								appTypes=null;
								loadData();
								// Set after loadData, so a later empty result still redraws the
								// list.
								needEmptyRefresh=true;

								// 获取应用数据
								GetAppIncrement();
								
							}
						}else{
							
							//查询APP增量表----------------------------
							GetAppIncrement();
						}
					} catch (Exception e) {
						// An exception skips the rest of this handler, including the cursor
						// update, the reload and the start of the app sync.
						L.e("test", e.toString());
						
					}
					
					// 关闭ProgressBar
					T.hideLoading();
				}

				@Override
				public void onFailure(int code, String error) {
					// 关闭ProgressBar
					T.hideLoading();
				}
			});
	}
	
	/**
	 * Pulls app changes since the stored apps cursor, paged the same way as the tag sync. It
	 * upserts each app by appid together with its use rows. After the last page it clears the
	 * cached lists and reloads.
	 */
	private void GetAppIncrement() {
		// 下载应用
			String lastupdatetime="";
			int lastuaid=0;
			List<LastUpdateBean> lastupdatelist=GetLastUpdateBean(0,"apps");
			if(lastupdatelist!=null&&lastupdatelist.size()>0){
				LastUpdateBean lastupdate=lastupdatelist.get(0);
				 //这里没有转UTC时间---------------------------
				lastupdatetime=lastupdate.getLastupdatetime();
				if(lastupdatetime==null){
					lastupdatetime="";
				}
				lastuaid=lastupdate.getLastid();
			}
			SaaSClient.GetAppIncrement(this, lastupdatetime, lastuaid,0, new HttpResponseHandler<AppIncrementResponseDto>() {
				@Override
				public void onSuccess(AppIncrementResponseDto result) {
					try {
						if(result!=null &&result.getApps()!=null&&result.getApps().size()>0){
							DbHelper<AppDbBean> appDbBean = new DbHelper<AppDbBean> ();
							for(AppIncrementDto dto:result.getApps()){
								
								// Joins the image URLs with commas and drops the trailing one:
								// ["a.png", "b.png"] becomes "a.png,b.png". GetAppStoreItems
								// splits them back on commas.
								String imageStrings="";
								if(dto.getImages()!=null){
									for(String img:dto.getImages()){
										imageStrings=imageStrings+img+",";
									}
								}
								if(imageStrings.endsWith(",")){
									imageStrings=imageStrings.substring(0, imageStrings.length()-1);
								}
								
								// Existing apps are matched on appid and updated in place; new
								// appids get a row that also stores the appid.
								List<AppDbBean> apps = appDbBean.queryForEq(AppStoreActivity.this,AppDbBean.class, "appid", dto.getAppid());
								if(apps!=null&&apps.size()>0){
									AppDbBean app=apps.get(0);
									app.setAppcode(dto.getAppcode());
									app.setAppname(dto.getAppname());
									app.setIcon(dto.getIcon());
									app.setStatus(dto.getStatus());
									//这里没有转UTC时间---------------------------
									app.setLastupdatetime(dto.getLastupdatetime());
									app.setDesc(dto.getDesc());
									app.setTarget(dto.getTarget());
									app.setTid(dto.getTid());
									app.setTname(dto.getTname());
									app.setDownloadurl(dto.getDownloadurl());
									app.setUrl(dto.getUrl());
									app.setPackagename(dto.getPackagename());
									app.setVersion(dto.getVersion());
									app.setFees(dto.getFees());
									app.setCapacity(dto.getCapacity());
									app.setDeveloper(dto.getDeveloper());
									app.setUpdated(dto.getUpdated());
									app.setIsshowonstore(dto.isIsshowonstore());
									app.setIsshowconment(dto.isIsshowconment());
									app.setImages(imageStrings);
									app.setSort(dto.getSort());
									appDbBean.update(AppStoreActivity.this, app);
								}else{
									AppDbBean app=new AppDbBean();
									app.setAppid(dto.getAppid());
									app.setAppcode(dto.getAppcode());
									app.setAppname(dto.getAppname());
									app.setIcon(dto.getIcon());
									app.setStatus(dto.getStatus());
									//这里没有转UTC时间---------------------------
									app.setLastupdatetime(dto.getLastupdatetime());
									app.setDesc(dto.getDesc());
									app.setTarget(dto.getTarget());
									app.setTid(dto.getTid());
									app.setTname(dto.getTname());
									app.setDownloadurl(dto.getDownloadurl());
									app.setUrl(dto.getUrl());
									app.setPackagename(dto.getPackagename());
									app.setVersion(dto.getVersion());
									app.setFees(dto.getFees());
									app.setCapacity(dto.getCapacity());
									app.setDeveloper(dto.getDeveloper());
									app.setUpdated(dto.getUpdated());
									app.setIsshowonstore(dto.isIsshowonstore());
									app.setIsshowconment(dto.isIsshowconment());
									app.setImages(imageStrings);
									app.setSort(dto.getSort());
									appDbBean.create(AppStoreActivity.this, app);
								}
								
								// Use rows for the app are replaced as a set: all stored ones are
								// removed, then one row per use in the response is created with
								// isshow true.
								DbHelper<AppUseDbBean> appuseDbBean=new DbHelper<AppUseDbBean>();
								List<AppUseDbBean> uselist = appuseDbBean.queryForEq(AppStoreActivity.this,AppUseDbBean.class, "appid", dto.getAppid());
								
								for(AppUseDbBean p:uselist){
									appuseDbBean.remove(AppStoreActivity.this, p);
								}
								
								for(AppUseDto appuse:dto.getUses()){
									AppUseDbBean useDbBean = new AppUseDbBean();
									useDbBean.setAppid(dto.getAppid());
									useDbBean.setIcon(appuse.getIcon());
									useDbBean.setName(appuse.getName());
									useDbBean.setTarget(appuse.getTarget());
									useDbBean.setUrl(appuse.getUrl());
									useDbBean.setDownloadurl(appuse.getDownloadurl());
									useDbBean.setPackagename(appuse.getPackagename());
									useDbBean.setSort(appuse.getSort());
									useDbBean.setVersion(appuse.getVersion());
									useDbBean.setIsshow(true);
									appuseDbBean.create(AppStoreActivity.this, useDbBean);
								}
							}
							
							// The cursor takes the time and app id of the first app in the page.
							AppIncrementDto last=result.getApps().get(0);
							List<LastUpdateBean> lastupdatelist=GetLastUpdateBean(0,"apps");
							Date now=new Date();
							if(lastupdatelist!=null&&lastupdatelist.size()>0){
								DbHelper<LastUpdateBean> lastupdatebean=new DbHelper<LastUpdateBean>();
								LastUpdateBean lastupdate=lastupdatelist.get(0);
								//这里没有转UTC时间---------------------------
								lastupdate.setLastupdatetime(last.getLastupdatetime());
								lastupdate.setLastid(last.getAppid());
								lastupdate.setModified(now);
								lastupdatebean.update(AppStoreActivity.this, lastupdate);
							}else{
								DbHelper<LastUpdateBean> lastupdatebean=new DbHelper<LastUpdateBean>();
								LastUpdateBean lastupdate=new LastUpdateBean();
								lastupdate.setEnterpriseOrUserid(0);
								lastupdate.setKey("apps");
								//这里没有转UTC时间---------------------------
								lastupdate.setLastupdatetime(last.getLastupdatetime());
								lastupdate.setLastid(last.getAppid());
								lastupdate.setCreated(now);
								lastupdate.setModified(now);
								lastupdatebean.create(AppStoreActivity.this, lastupdate);
							}
							if(result.getRepeatsign()==1){
								GetAppIncrement();
							}else{
								// 重新加载数据库
								applist=null;
								appTypes=null;

								loadData();
								// Re-arms the empty refresh, so a later empty filter result still
								// redraws.
								needEmptyRefresh=true;
							}
						}
					} catch (Exception e) {
						L.e("test", e.toString());
					}
					// 关闭ProgressBar
					T.hideLoading();
				}

				@Override
				public void onFailure(int code, String error) {
					// 关闭ProgressBar
					T.hideLoading();
				}
			});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// An ads response that arrives while the screen is paused fills infos but builds no banner
		// views.
		show=false;
	}
	
	@Override
	protected void onDestroy() {
		// The manager is only set once onCreate has run, hence the null check.
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Opens the detail page for app rows; header rows do nothing. The position indexes allItem
	 * directly, since no header views are added to the list.
	 */
	private void addItemEvent(){
		appstore_rmtj.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListViewItem item1=allItem.get(position);
				if(item1.getType()==0){
					AppStoreItem item=(AppStoreItem)item1.getData();
					//打开详情页面
					Intent intent = new Intent(AppStoreActivity.this,AppDetailActivity.class);
					intent.putExtra("data", item);
					AppStoreActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	// 加载数据
	private void loadData() {
		// Rebuilds applist from the database, applies the search filter, then redraws through
		// initData. Tags are read only when appTypes is null, while apps are read on every call.
		if (appTypes == null) {
			appTypes = GetTag();
		}
		
		// 应用和应用分类根据应用库排序数字排序后再显示
		applistdb = GetAppStoreItems();
		if(applist != null){
			applist.clear();
		}else{
			applist = new ArrayList<AppStoreItem>();
		}
		for(int i=0;i<applistdb.size();i++){
			String appname = applistdb.get(i).getTitle() ;
			// Filtering is a case-sensitive substring test on the title: with namestring "Mail",
			// "MailBox" is kept and "mailbox" is not.
			if(mark==1||(mark==0&&appname.indexOf(namestring)!=-1)){
				applist.add(CopyAppStoreItem(applistdb.get(i)));
			}
		}
		// A non-empty result always redraws and re-arms needEmptyRefresh. An empty one redraws
		// only once until the next non-empty load, so repeated empty searches keep the empty view
		// without rebuilding it.
		if (applist != null && applist.size() > 0) {
			needEmptyRefresh=true;
			initData();
		} else {
			if(needEmptyRefresh){
				needEmptyRefresh=false;
				new ArrayList<AppStoreItem>();
				initData();
			}
		}
	}
	
	/**
	 * Copies each listed field into a new AppStoreItem, so the filtered list holds objects
	 * separate from those in applistdb.
	 */
	private AppStoreItem CopyAppStoreItem(AppStoreItem apps){
		AppStoreItem app = new AppStoreItem();
		app.setImages(apps.getImages());
		app.setCode(apps.getCode());
		app.setDesc(apps.getDesc());
		app.setImg(apps.getImg());
		app.setTitle(apps.getTitle());
		app.setDownload(apps.getDownload());
		app.setPackagename(apps.getPackagename());
		app.setVersion(apps.getVersion());
		app.setTarget(apps.getTarget());
		app.setId(apps.getId());
		app.setTid(apps.getTid());
		app.setTname(apps.getTname());
		app.setUrl(apps.getUrl());
		app.setCapacity(apps.getCapacity());
		app.setFees(apps.getFees());
		app.setIsshowconment(apps.isIsshowconment());
		app.setIsshowonstore(apps.isIsshowonstore());
		app.setUpdated(apps.getUpdated());
		app.setDeveloper(apps.getDeveloper());
		return app;
	}
	
	/**
	 * Loads all app rows, sorts them by sort ascending, and converts them to AppStoreItem. Only
	 * rows with isshowonstore set and status 0 are kept. A null query result gives an empty list.
	 */
	private List<AppStoreItem> GetAppStoreItems() {
		DbHelper<AppDbBean> appbean = new DbHelper<AppDbBean> ();
		List<AppDbBean> applists = appbean.queryForAll(getApplicationContext(), AppDbBean.class);
		List<AppStoreItem> appStoreItems = new ArrayList<AppStoreItem>();
		if (applists != null) {
			//按应用排序字段排序
			Collections.sort(applists, new Comparator<AppDbBean>() {
		           @Override
		           public int compare(AppDbBean o1, AppDbBean o2) {
		                int hits0 = o1.getSort();
		                int hits1 = o2.getSort();
		                if (hits0 < hits1) {
		                    return -1;
		                } else if (hits0 == hits1) {
		                    return 0;
		                } else {
		                    return 1;
		                }
		            }
		        });
			for (int j = 0; j < applists.size(); j++) {
				AppDbBean apps = applists.get(j);
				AppStoreItem app = new AppStoreItem();
				
				String images = apps.getImages();
				if(images!=null){
					// Splits the comma-joined images back into an array; a null field leaves
					// images unset.
					String[] imageArray=images.split(",");
					app.setImages(imageArray);
				}
				
				app.setCode(apps.getAppcode());
				app.setDesc(apps.getDesc());
				app.setImg(apps.getIcon());
				app.setTitle(apps.getAppname());
				app.setDownload(apps.getDownloadurl());
				app.setPackagename(apps.getPackagename());
				app.setVersion(apps.getVersion());
				app.setTarget(apps.getTarget());
				app.setId(apps.getAppid());
				app.setTid(apps.getTid());
				app.setTname(apps.getTname());
				app.setUrl(apps.getUrl());
				app.setCapacity(apps.getCapacity());
				app.setFees(apps.getFees());
				app.setIsshowconment(apps.isIsshowconment());
				app.setIsshowonstore(apps.isIsshowonstore());
				app.setUpdated(apps.getUpdated());
				app.setDeveloper(apps.getDeveloper());
				if(apps.isIsshowonstore()&&apps.getStatus()==0){
					appStoreItems.add(app);
				}
			}
		}
		return appStoreItems;
	}
	
	/**
	 * Returns tags with isShowOnStore equal to 1, sorted by orderNumber ascending. A null query
	 * result becomes an empty list, so initData can loop over it.
	 */
	private List<TagDbBean> GetTag() {
		DbHelper<TagDbBean> tagbean = new DbHelper<TagDbBean> ();
		List<TagDbBean> tags = tagbean.queryForEq(getApplicationContext(), TagDbBean.class,"isShowOnStore",1);
		if (tags != null) {
			//按排序大小排序
			Collections.sort(tags, new Comparator<TagDbBean>() {
				@Override
				public int compare(TagDbBean o1, TagDbBean o2) {
					int hits0 = o1.getOrderNumber();
					int hits1 = o2.getOrderNumber();
					if (hits0< hits1) {
						return -1;
					} else if (hits0 == hits1) {
						return 0;
					} else {
						return 1;
					}
				}
			});
		}else{
			tags=new ArrayList<TagDbBean>();;
		}
		return tags;
	}
	
	/**
	 * createAdapter is cleared once the adapter is built, so later initData calls only notify it
	 * and the search box keeps one TextWatcher.
	 */
	boolean createAdapter=true;
	/**
	 * Lets loadData redraw an empty result once. It is cleared after that redraw and set again by
	 * any non-empty load or finished sync.
	 */
	boolean needEmptyRefresh=true;

	/*App*/
	protected void initData() {
		// Flattens the data into rows: each tag gives a header row followed by the apps whose tid
		// matches it, in applist order. Apps whose tid matches no shown tag get no row, and tags
		// with no apps still show their header.
		allItem=new ArrayList<ListViewItem>();
		float density = this.getResources().getDisplayMetrics().density;
		int height=0;
		if (applist.size() > 0) {
			tv_no.setVisibility(View.GONE);
			for (TagDbBean appType : appTypes) { //遍历tag
				
				ListViewItem item=new ListViewItem();
				
				item.setType(1);
				item.setData(appType.getTname());
				allItem.add(item);
				// The estimate adds 45 dp per header and 105 dp per app, in pixels, and the
				// compound assignment truncates to int each time. With density 2.75, a header adds
				// 123, and one app then brings the total to 411.
				height+=45*density;
				for (AppStoreItem appItem : applist) {//遍历App
					if (appItem.getTid() == appType.getTid()) {
						ListViewItem item1=new ListViewItem();
						item1.setType(0);
						item1.setData(appItem);
						allItem.add(item1);
						height+=105*density;
					}
				}
			}
		}else{
			tv_no.setVisibility(View.VISIBLE);
		}
		
		// The adapter, list height, click listener and search watcher are set up only on the first
		// call; later calls only notify the adapter. The list height therefore stays the one
		// computed from the first data.
		if(createAdapter){
			// A SimpleAdapter with no data or mapping, used only as a base; the overridden methods
			// read allItem instead.
			Adapter_rmtj = new SimpleAdapter(this, null,R.layout.list_item_appstore, null,null) {

				@Override
				public int getCount() {
					return allItem.size();
				}
				@Override
				public int getViewTypeCount() {
					// Two view types match ListViewItem types 0 (app) and 1 (header).
					// getItemViewType returns the type unchanged, so types must stay within 0..1.
					return 2;
				}
				@Override
				public int getItemViewType(int position) {
					return allItem.get(position).getType();
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ListViewItem item=allItem.get(position);
					View localView;
					// A recycled view has the same layout type (see getItemViewType) and is
					// rebound to the content of this position.
					localView = convertView;
					if(item.getType()==0){
						if (localView == null) {
							localView = getLayoutInflater().inflate(R.layout.list_item_appstore, parent, false);
						}
						AppStoreItem appitem=(AppStoreItem)item.getData();
						((TextView) localView.findViewById(R.id.list_item_app_title)).setText(appitem.getTitle());
						((TextView) localView.findViewById(R.id.list_item_app_desc)).setText(appitem.getDesc());
						ImageView imgImageView = (ImageView) localView.findViewById(R.id.list_item_app_img);
						
						AsynImageLoader loader=new AsynImageLoader();
						String fileName=MD5Util.MD5(appitem.getImg());
						// Icons are cached per app id under AppImgs, with the MD5 of the icon URL
						// as the file name.
						String localpath=SaaSApplication.getInstance().getMyFilesDir("AppImgs/"+appitem.getId()).getPath()+"/"+fileName;
						loader.showImageAsyn2(AppStoreActivity.this, imgImageView, localpath, appitem.getImg(),R.drawable.icon_loading);
						
					}else{
						String apptype=(String)item.getData();
						if (localView == null) {
							localView = getLayoutInflater().inflate(R.layout.list_item_apptag, parent, false);
						}
						((TextView) localView.findViewById(R.id.list_item_apptag_title)).setText(apptype);
					}
					
					return localView;
				}
			};
			appstore_rmtj.setAdapter(Adapter_rmtj);
			createAdapter=false;
			
			ViewGroup.LayoutParams params_rmtj = appstore_rmtj.getLayoutParams();
			// Height is the pixel estimate plus one extra pixel per row: one tag with one app at
			// density 2.75 gives 2 + 411 = 413.
			params_rmtj.height = Adapter_rmtj.getCount() + height;
			
			appstore_rmtj.setLayoutParams(params_rmtj);
			
			addItemEvent();
			
			sClearEditText=(ClearEditText) findViewById(R.id.store_edit);
			// The watcher is added only here. Typing sets mark and namestring and reloads, and an
			// empty box returns to showing all apps.
			sClearEditText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					// Once the user has searched, the empty view shows the no-matching-data text
					// instead of its initial text.
					tv_no.setText("暂无符合条件的数据");
					
					namestring=s.toString();
						if(TextUtils.isEmpty(namestring)){
							mark=1;
							loadData();
						}else{
							mark=0;
							loadData();						
						}
				}
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				public void afterTextChanged(Editable s) {
				}
			});
		}else{
			Adapter_rmtj.notifyDataSetChanged();
		}
	}

	/**
	 * Each tab button stores its tab index in currentTab and starts LoginActivity. rl_yunshichang
	 * has a listener but no branch, so clicking it does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.rl_message){
			getSharedPreferences().setValue("currentTab", 0);
			Intent i = null;
				i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
		if(v.getId()==R.id.rl_call){
			getSharedPreferences().setValue("currentTab", 1);
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
		if(v.getId()==R.id.rl_work){
			getSharedPreferences().setValue("currentTab", 3);
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
		if(v.getId()==R.id.rl_linkman){
			getSharedPreferences().setValue("currentTab", 4);
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
	}
	/**
	 * Finds the views and registers this activity as the click listener for all five tab buttons;
	 * it must run after setContentView.
	 */
	private void initView(){
		tv_no = (TextView) findViewById(R.id.tv_no);
		sClearEditText=(ClearEditText) findViewById(R.id.store_edit);
		appstore_rmtj = (ListView) findViewById(R.id.activity_appstore_rmtj);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		rl_call = (RelativeLayout) findViewById(R.id.rl_call);
		rl_yunshichang = (RelativeLayout) findViewById(R.id.rl_yunshichang);
		rl_work = (RelativeLayout) findViewById(R.id.rl_work);
		rl_linkman = (RelativeLayout) findViewById(R.id.rl_linkman);
		
		rl_message.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		rl_yunshichang.setOnClickListener(this);
		rl_work.setOnClickListener(this);
		rl_linkman.setOnClickListener(this);
	}
	
	/**
	 * One list row: type 0 holds an AppStoreItem and type 1 holds a tag name String. getView and
	 * the click handler cast data according to this type.
	 */
	public class ListViewItem{
		private int type;
		private Object data;
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public Object getData() {
			return data;
		}
		public void setData(Object data) {
			this.data = data;
		}
	}
	
	@Override 
	 public boolean dispatchKeyEvent(KeyEvent event) { 
	  // Enter is consumed here on both key down and key up: the soft keyboard is hidden when the
	  // input method is active, and the key never reaches the focused view.
	  if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { 
	   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	   if (imm.isActive()){ 
		   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	   } 
	   return true; 
	  } 
	  return super.dispatchKeyEvent(event); 
	 }
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The receiver unregisters itself before finishing. onDestroy also unregisters it in
        	// case the broadcast never arrives.
        	mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        	finish();
        }
    };
    /**
     * Set in onCreate and null before that, hence the check in onDestroy.
     */
    LocalBroadcastManager mLocalBroadcastManager;
}
