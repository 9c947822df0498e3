/*
 * Shows an app store screen with an ad carousel on top and a list of apps grouped under tag
 * headers, filtered by a search box. When the view is created and on each resume, tag changes are
 * fetched from the server and written to the local database. App changes follow, and each sync
 * stores a resume cursor (update time and id) in a LastUpdateBean row keyed "tags" or "apps" with
 * id 0. After a sync, loadData rebuilds applist and appTypes from the database, and initData
 * flattens them into allItem for the list adapter. initView and loadUserAppInstallData must run
 * before loadData, because rendering uses the views and clicks read userDto.
 */
package com.zalletia.saas.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalletia.saas.R;
import com.zalletia.saas.activity.AppDetailActivity;
import com.zalletia.saas.activity.AppOrderActivity;
import com.zalletia.saas.activity.WebContainerActivity;
import com.zalletia.saas.app.SaaSApplication;
import com.zalletia.saas.bean.AppStoreItem;
import com.zalletia.saas.db.DbHelper;
import com.zalletia.saas.db.bean.AppDbBean;
import com.zalletia.saas.db.bean.AppUseDbBean;
import com.zalletia.saas.db.bean.LastUpdateBean;
import com.zalletia.saas.db.bean.TagDbBean;
import com.zalletia.saas.db.bean.UserAppInstallDbBean;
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
import com.zalletia.saas.util.T;
import com.zalletia.saas.view.ADInfo;
import com.zalletia.saas.view.ClearEditText;
import com.zalletia.saas.view.CycleViewPager;
import com.zalletia.saas.view.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：应用市场
 */
public class YunshichangFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Host activity captured in onCreateView; used for the ad request and the local broadcast
     * manager.
     */
    private Context context;
    /**
     * Carousel image views, rebuilt on every initialize call with a wraparound copy at each end,
     * so there are always two more views than ads.
     */
    private List<ImageView> views = new ArrayList<>();
    /**
     * One entry per ad (image and URL), in server order; the click listener receives one of these.
     */
    private List<ADInfo> infos = new ArrayList<>();

    /**
     * Created once per view by initData; later data changes only call notifyDataSetChanged on it.
     */
    SimpleAdapter Adapter_rmtj;

    /**
     * Width in pixels, read in onCreateView; initialize derives the banner height from it.
     */
    int screenWidth;
    View view;
    int userid;

    /**
     * Flattened list rows: a tag header (type 1) followed by the apps of that tag (type 0). The
     * adapter, the item click listener and the ad click lookup all index or scan this list.
     */
    private List<ListViewItem> allItem;
    private ListView appstore_rmtj;
    private TextView title;
    private ClearEditText sClearEditText;
    private LinearLayout bottom;
    /**
     * Apps currently shown, after search filtering; cleared and refilled in place by loadData, or
     * set to null after a sync so it is rebuilt.
     */
    private List<AppStoreItem> applist;
    /**
     * Every displayable app from the database, sorted, before search filtering.
     */
    private List<AppStoreItem> applistdb;
    /**
     * Tags shown on the store, in display order; cached until a sync sets it to null.
     */
    private List<TagDbBean> appTypes;
    private TextView tv_no;
    /**
     * Current user read from shared preferences; its user id goes into detail-screen intents and
     * the installed-apps query.
     */
    private UserDto userDto;
    /**
     * Search text; compared only when mark is 0.
     */
    private String namestring;
    /**
     * Filter mode for loadData: 1 lists every app, 0 keeps only titles that contain namestring.
     */
    private int mark;

    private LinearLayout activity_appstore_llad;
    LocalBroadcastManager mLocalBroadcastManager;  //通知管理类可以注册、注销广播

    /**
     * True until initData has attached an adapter, click listener and text watcher to the current
     * view, so these are attached only once per view.
     */
    boolean adapterNeedsCreate = true;
    /**
     * Lets an empty result redraw only once in a row: loadData sets it true after a non-empty
     * result and false after rendering an empty one.
     */
    boolean emptyResultPending = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("YunshichangFragment____onCreate");
    }

    /**
     * Inflates the layout, records the screen width, starts the tag sync and fills the list from
     * the local database. It then registers a local receiver for AppOrderActivity.action.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("CallFragment____onCreateView");
        view = inflater.inflate(R.layout.activity_appstore2, container, false);

        DisplayMetrics dm = new DisplayMetrics();
        context = getActivity();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;//屏宽

        // Runs in addition to the same call in onResume, so a first display starts the sync twice.
        GetAppTagIncrement();  //刷新缓存
        // A new view starts unfiltered and needs a fresh adapter, because the old adapter belonged
        // to the previous ListView.
        mark = 1;
        adapterNeedsCreate = true;

        // The views must be bound before loadData, because initData uses tv_no and appstore_rmtj.
        initView();
        loadUserAppInstallData();
        loadData();


        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppOrderActivity.action);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);


        return view;
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Reacts to the first matching broadcast only by unregistering itself; no other work is
        // done here.
        @Override
        public void onReceive(Context context, Intent intent) {
            mLocalBroadcastManager.unregisterReceiver(this);  //注销本地广播
        }
    };

    /**
     * Each time the fragment becomes visible, the tag and app sync and the ad fetch run again, so
     * server changes appear without rebuilding the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("AppStore____onResume");

        GetAppTagIncrement();
        GetAds();  //获取广告
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        }

        // The carousel fragment is removed only while the activity, and with it the fragment
        // manager, is still alive. A destroyed manager would reject the transaction.
        if (cycleViewPager != null) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null && !getActivity().isDestroyed()) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                if (fragmentTransaction != null) {
                    fragmentTransaction.remove(cycleViewPager);
                    fragmentTransaction.commitAllowingStateLoss();
                    // Applies the removal at once instead of leaving it queued on the manager
                    // after this view is gone.
                    fragmentManager.executePendingTransactions();
                }
            }
        }

    }

    //获取广告
    private void GetAds() {
        // On success the carousel is rebuilt only while the fragment is attached; on failure
        // nothing changes and the previous banner stays.
        SaaSClient.getAds(context, new HttpResponseHandler<AdvertisingMarketingResponseDto>() {
            @Override
            public void onSuccess(AdvertisingMarketingResponseDto result) {
                if (getActivity() != null)
                    initialize(result.getAds());
            }

            @Override
            public void onFailure(int errorType, String msg) {

            }
        });
    }

    /**
     * Carousel fragment looked up by id in initialize; onDestroyView removes it.
     */
    private CycleViewPager cycleViewPager;

    // 设置点击监听
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        // Ad clicks act only while cycling is on. An ad URL that equals the code of a listed app
        // opens that app's detail screen; any other non-empty URL opens in the web container.
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {

                if (TextUtils.isEmpty(info.getUrl())) return;


                //进用户的应用
                if (allItem == null || allItem.size() == 0) {
                    // With no rows built yet, the list is loaded first so the code lookup below
                    // has apps to compare against.
                    loadData();
                }

                ListViewItem listviewitem = null;
                if (allItem != null) {
                    // The loop does not stop at the first hit, so when several apps share the code
                    // the last one in list order is opened. Header rows are skipped because their
                    // data is a String.
                    for (ListViewItem app : allItem) {
                        if (app.getType() == 0) {
                            if (((AppStoreItem) app.getData()).getCode().equals(info.getUrl())) {
                                listviewitem = app;
                            }
                        }
                    }
                }

                if (listviewitem != null) {
                    AppStoreItem item = (AppStoreItem) listviewitem.getData();
                    Intent intent = new Intent(getActivity(),
                            AppDetailActivity.class);
                    intent.putExtra("data", item);
                    intent.putExtra("data1", userDto.getUserid());
                    startActivity(intent);
                } else {
                    //进web界面

                    Intent intent = new Intent();
                    // The title is left empty, so only the URL identifies the page to show.
                    intent.putExtra("title", "");
                    intent.putExtra("url", info.getUrl());
                    intent.setClass(getActivity(), WebContainerActivity.class);
                    startActivity(intent);

                }

            }
        }
    };

    /**
     * Rebuilds the carousel from the server ads. It sizes the banner, hides the banner when there
     * are no ads, and otherwise hands the wraparound image list and the click listener to the
     * CycleViewPager.
     */
    @SuppressLint("NewApi")
    private void initialize(List<AdvertisingMarketingDto> ads) {

        // Looked up before the attach check; if the fragment is missing, the views are still built
        // below but no carousel is configured.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        if (getActivity() == null) return;
        LinearLayout activity_appstore_llad = (LinearLayout) getActivity().findViewById(R.id.activity_appstore_llad);
        // Keeps a 750:269 width-to-height ratio; for example, 1080 px wide gives 1080 * 269 / 750
        // = 387 px after integer division.
        int heigh = screenWidth * 269 / 750;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) activity_appstore_llad.getLayoutParams(); //取控件布局参数
        linearParams.height = heigh;//按屏宽比例设置控件高度
        activity_appstore_llad.setLayoutParams(linearParams); //使设置好的布局参数应用到控件


        // Visibility is set on the copy found in this fragment's own view, while the height above
        // was set on the copy found through the activity.
        LinearLayout activity_appstore_llad1 = (LinearLayout) view.findViewById(R.id.activity_appstore_llad);

        // Fresh lists each call, so ads from an earlier fetch never pile up.
        infos = new ArrayList<ADInfo>();
        views = new ArrayList<ImageView>();

        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                ADInfo info = new ADInfo();
                info.setImage(ads.get(i).getImage());
                info.setUrl(ads.get(i).getUrl());
                infos.add(info);
            }
        }

        if (infos.size() == 0) {
            activity_appstore_llad1.setVisibility(View.GONE);
        } else {
            activity_appstore_llad1.setVisibility(View.VISIBLE);

            // For ads A, B, C the views become C, A, B, C, A: the last ad goes in front and the
            // first ad at the end, giving five views for three ads.
            views.add(getImageView(infos.get(infos.size() - 1).getImage()));
            for (int i = 0; i < infos.size(); i++) {
                views.add(getImageView(infos.get(i).getImage()));
            }
            views.add(getImageView(infos.get(0).getImage()));

            if (cycleViewPager != null) {

                cycleViewPager.setCycle(true);
                // 在加载数据前设置是否循环
                cycleViewPager.setData(views, infos, mAdCycleViewListener);
                // 设置轮播
                if (infos.size() > 1) {
                    // Auto-rotation is enabled only when there is more than one ad.
                    cycleViewPager.setWheel(true);
                }
                // 设置轮播时间
                cycleViewPager.setTime(2000);
                // 设置圆点指示图标组居中显示
                cycleViewPager.setIndicatorCenter();
            }


        }
    }

    /**
     * The image is cached as AdImgs/<MD5 of the URL>, so the same URL always maps to the same
     * file; ViewFactory gets both the cached path and the remote URL.
     */
    private ImageView getImageView(String url) {
        String fileName = MD5Util.MD5(url);
        String localpath = SaaSApplication.getInstance().getMyFilesDir("AdImgs").getPath() + "/" + fileName;
        return ViewFactory.getImageView(getActivity(), localpath, url);
    }

    /*
     * 获取最后更新的内容Bean
     * @param enterpriseOrUserid
     * @param tablename
     * @return List<LastUpdateBean>
     */
    @Override
    protected List<LastUpdateBean> GetLastUpdateBean(int enterpriseOrUserid, String tablename) {

        // Finds the sync cursor rows that match both the owner id and the key; this fragment
        // always passes 0 with "tags" or "apps".
        Map<String, Object> where = new HashMap<>();
        where.put("enterpriseOrUserid", enterpriseOrUserid);
        where.put("key", tablename);

        DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
        List<LastUpdateBean> lastupdatelist = lastupdatebean
                .queryForFieldValues(getActivity(),
                        LastUpdateBean.class, where);

        return lastupdatelist;

    }

    /*
     * 获取应用标签增量数据
     * @return void
     */
    private void GetAppTagIncrement() {

        // With no saved cursor, an empty time and id 0 are sent, which asks the server for changes
        // from the beginning.
        String lastupdatetime = "";
        int lastuaid = 0;

        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(0, "tags");
        if (lastupdatelist != null && lastupdatelist.size() > 0) {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            if (lastupdatetime == null) {
                lastupdatetime = "";
            }
            lastuaid = lastupdate.getLastid();
        }


        // Upserts each returned tag by tid and then saves the cursor. When the server sets
        // repeatsign to 1, the fetch runs again from the new cursor. Otherwise cached lists are
        // dropped, the list is redrawn and the app sync starts. An empty result goes straight to
        // the app sync.
        SaaSClient.GetTagIncrement(getActivity(), lastupdatetime, lastuaid,
                new HttpResponseHandler<TagIncrementResponseDto>() {

                    @Override
                    public void onSuccess(TagIncrementResponseDto result) {
                        try {

                            if (result != null && result.getTags() != null && result.getTags().size() > 0) {
                                DbHelper<TagDbBean> tagDbBean = new DbHelper<>();

                                for (TagResponseDto dto : result.getTags()) {
                                    // A tag is updated when a row with this tid exists and created
                                    // when none does, so repeated deliveries of the same tag never
                                    // add a second row.
                                    List<TagDbBean> apptags = tagDbBean.queryForEq(getActivity(), TagDbBean.class, "tid", dto.getTid());
                                    if (apptags != null && apptags.size() > 0) {
                                        TagDbBean apptag = apptags.get(0);

                                        apptag.setTid(dto.getTid());
                                        apptag.setTname(dto.getTname());
                                        apptag.setOrderNumber((dto.getOrderNumber()));
                                        apptag.setIsShowOnStore((dto.getIsShowOnStore()));
                                        apptag.setLastupdatetime(dto.getLastupdatetime());

                                        tagDbBean.update(getActivity(), apptag);

                                    } else {
                                        TagDbBean apptag = new TagDbBean();

                                        apptag.setTid(dto.getTid());
                                        apptag.setTname(dto.getTname());
                                        apptag.setOrderNumber((dto.getOrderNumber()));
                                        apptag.setIsShowOnStore((dto.getIsShowOnStore()));
                                        apptag.setLastupdatetime(dto.getLastupdatetime());

                                        tagDbBean.create(getActivity(), apptag);
                                    }

                                }

                                // The cursor is taken from the first tag in the response, whatever
                                // its position in time.
                                TagResponseDto last = result.getTags().get(0);
                                List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(0, "tags");
                                Date now = new Date();

                                DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                                // There is a single cursor row per key: it is updated in place,
                                // and created with both timestamps set to now only on the first
                                // sync.
                                if (lastupdatelist != null && lastupdatelist.size() > 0) {
                                    LastUpdateBean lastupdate = lastupdatelist.get(0);
                                    lastupdate.setLastupdatetime(last.getLastupdatetime());
                                    lastupdate.setLastid(last.getTid());
                                    lastupdate.setModified(now);

                                    lastupdatebean.update(getActivity(),
                                            lastupdate);
                                } else {
                                    LastUpdateBean lastupdate = new LastUpdateBean();
                                    lastupdate.setEnterpriseOrUserid(0);
                                    lastupdate.setKey("tags");
                                    lastupdate.setLastupdatetime(last
                                            .getLastupdatetime());
                                    lastupdate.setLastid(last.getTid());
                                    lastupdate.setCreated(now);
                                    lastupdate.setModified(now);
                                    lastupdatebean.create(getActivity(),
                                            lastupdate);
                                }


                                // A repeat fetch reads the cursor saved just above, so each round
                                // continues where the last one stopped.
                                if (result.getRepeatsign() == 1) {
                                    //重复取数据
                                    GetAppTagIncrement();
                                } else {
                                    //取应用增量信息

                                    applist = null;
                                    // Nulling both caches makes loadData query the tag table again
                                    // instead of reusing the old tag order.
                                    appTypes = null;
                                    loadData();
                                    GetAppIncrement();
                                }

                            } else {
                                // With no tag changes the app sync still runs, so new apps are
                                // never held back by the tag sync.
                                GetAppIncrement();
                            }
                        } catch (Exception ex) {
                            // Any exception ends the sync for this round: the remaining items, the
                            // cursor save and the follow-up fetches are skipped, while the loading
                            // indicator below is still hidden.
                            L.e("test", ex.toString());
                        }

                        // Reached on every success path, including after a repeat fetch has been
                        // started.
                        T.hideLoading();

                    }

                    @Override
                    public void onFailure(int errorType, String msg) {

                        // A failed tag request does not start the app sync.
                        T.hideLoading();
                    }
                });
    }

    /*
     * 获取应用增量数据
     * @return void
     */
    private void GetAppIncrement() {

        // Works like the tag sync, using the "apps" cursor. Each returned app is upserted by appid
        // and its use entries are replaced. The cursor then comes from the first app, and either
        // the fetch repeats or the list is redrawn from the database.
        String lastupdatetime = "";
        int lastuaid = 0;

        List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(0, "apps");
        if (lastupdatelist != null && lastupdatelist.size() > 0) {
            LastUpdateBean lastupdate = lastupdatelist.get(0);
            lastupdatetime = lastupdate.getLastupdatetime();
            if (lastupdatetime == null) {
                lastupdatetime = "";
            }
            lastuaid = lastupdate.getLastid();
        }

        SaaSClient.GetAppIncrement(getActivity(), lastupdatetime, lastuaid, 0,
                new HttpResponseHandler<AppIncrementResponseDto>() {
                    @Override
                    public void onSuccess(AppIncrementResponseDto result) {

                        try {
                            // An empty app response saves no cursor and does not redraw the list.
                            if (result != null && result.getApps() != null && result.getApps().size() > 0) {

                                DbHelper<AppDbBean> appDbBean = new DbHelper<>();

                                for (AppIncrementDto dto : result.getApps()) {

                                    // Joins the image URLs with commas for storage, so ["a.png",
                                    // "b.png"] becomes "a.png,b.png". With no images the value
                                    // stays "", which GetAppStoreItems later splits into one empty
                                    // string.
                                    String imageStrings = "";
                                    if (dto.getImages() != null) {
                                        for (String img : dto.getImages()) {
                                            imageStrings += img + ",";
                                        }
                                    }
                                    // Drops the comma that the loop leaves after the last URL.
                                    if (imageStrings.endsWith(",")) {
                                        imageStrings = imageStrings.substring(0,
                                                imageStrings.length() - 1);
                                    }


                                    // An existing row keeps its appid and has every other field
                                    // overwritten, so no server field keeps a stale local value.
                                    List<AppDbBean> apps = appDbBean.queryForEq(getActivity(), AppDbBean.class, "appid", dto.getAppid());
                                    if (apps != null && apps.size() > 0) {
                                        AppDbBean app = apps.get(0);

                                        app.setAppcode(dto.getAppcode());
                                        app.setAppname(dto.getAppname());
                                        app.setIcon(dto.getIcon());
                                        app.setStatus((dto.getStatus()));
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

                                        appDbBean.update(getActivity(), app);

                                    } else {
                                        AppDbBean app = new AppDbBean();
                                        app.setAppid(dto.getAppid());
                                        app.setAppcode(dto.getAppcode());
                                        app.setAppname(dto.getAppname());
                                        app.setIcon(dto.getIcon());
                                        app.setStatus((dto.getStatus()));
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

                                        appDbBean.create(getActivity(), app);
                                    }


                                    //保存应用使用
                                    DbHelper<AppUseDbBean> appuseDbBean = new DbHelper<>();
                                    // Every stored use row for this app is deleted before the
                                    // server's list is inserted, so the table ends up holding only
                                    // what the latest response sent.
                                    List<AppUseDbBean> uselist = appuseDbBean.queryForEq(getActivity(), AppUseDbBean.class, "appid", dto.getAppid());
                                    for (AppUseDbBean p : uselist) {
                                        appuseDbBean.remove(getActivity(), p);
                                    }
                                    // Every inserted use is marked shown, whatever its state
                                    // before the sync.
                                    for (AppUseDto appuse : dto.getUses()) {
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

                                        appuseDbBean.create(getActivity(), useDbBean);
                                    }

                                }

                                // Like the tag cursor, this one is taken from the first app in the
                                // response.
                                AppIncrementDto last = result.getApps().get(0);
                                List<LastUpdateBean> lastupdatelist = GetLastUpdateBean(
                                        0, "apps");
                                Date now = new Date();

                                if (lastupdatelist != null && lastupdatelist.size() > 0) {
                                    DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                                    LastUpdateBean lastupdate = lastupdatelist.get(0);

                                    lastupdate.setLastupdatetime(last.getLastupdatetime());
                                    lastupdate.setLastid(last.getAppid());
                                    lastupdate.setModified(now);

                                    lastupdatebean.update(getActivity(),
                                            lastupdate);
                                } else {
                                    DbHelper<LastUpdateBean> lastupdatebean = new DbHelper<>();
                                    LastUpdateBean lastupdate = new LastUpdateBean();

                                    lastupdate.setEnterpriseOrUserid(0);
                                    lastupdate.setKey("apps");
                                    lastupdate.setLastupdatetime(last.getLastupdatetime());
                                    lastupdate.setLastid(last.getAppid());
                                    lastupdate.setCreated(now);
                                    lastupdate.setModified(now);

                                    lastupdatebean.create(getActivity(),
                                            lastupdate);
                                }

                                // A repeat fetch continues from the cursor just saved, and the
                                // list is redrawn only after the final round.
                                if (result.getRepeatsign() == 1) {
                                    //重复取数据
                                    GetAppIncrement();
                                } else {

                                    // Both caches are cleared so that loadData re-reads tags and
                                    // apps that this sync may have changed.
                                    applist = null;
                                    appTypes = null;
                                    loadData();

                                }

                            }
                        } catch (Exception ex) {
                            // As in the tag sync, an exception skips the rest of this round,
                            // including the cursor save and the redraw.
                            L.e("test", ex.toString());
                        }

                        T.hideLoading();

                    }

                    @Override
                    public void onFailure(int errorType, String msg) {
                        // A failed request leaves the saved cursor unchanged, so the next sync
                        // asks for the same range again.
                        T.hideLoading();
                    }
                });

    }

    private void loadUserAppInstallData() {
        // Must run before any click handler or installed-app query, since those read
        // userDto.getUserid().
        userDto = getSharedPreferences().getObject("CurrentUser",
                UserDto.class);
    }

    /*
     * 获取用户已安装的应用数据
     *
     * @return List<UserAppInstallDbBean>
     */
    private List<UserAppInstallDbBean> GetUserAppInstallDbBean() {
        // Returns the installed-app rows stored for the current user's id.
        DbHelper<UserAppInstallDbBean> appbean = new DbHelper<>();

        Map<String, Object> where = new HashMap<>();
        where.put("userid", userDto.getUserid());

        List<UserAppInstallDbBean> lastupdatelist = appbean
                .queryForFieldValues(getActivity(),
                        UserAppInstallDbBean.class, where);

        return lastupdatelist;
    }

    private void addItemEvent() {

        // The click position indexes allItem directly, which matches the adapter because getCount
        // and getView read the same list. Header rows do nothing when tapped.
        appstore_rmtj.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                ListViewItem item1 = allItem.get(position);
                if (item1.getType() == 0) {
                    AppStoreItem item = (AppStoreItem) item1.getData();
                    Intent intent = new Intent(getActivity(),
                            AppDetailActivity.class);
                    intent.putExtra("data", item);
                    intent.putExtra("data1", userDto.getUserid());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * 加载数据
     */
    private void loadData() {

        // The tag list is reused until a sync sets it to null, so typing in the search box does
        // not re-query the tag table.
        if (appTypes == null) {
            appTypes = GetTag();
        }

        // Apps are read again on every call, so the search always filters the current database
        // contents.
        applistdb = GetAppStoreItems();
        if (applist != null) {
            applist.clear();
        } else {
            applist = new ArrayList<>();
        }

        for (int i = 0; i < applistdb.size(); i++) {
            String appname = applistdb.get(i).getTitle();
            // Each kept app is copied, so applist never holds the same objects as applistdb.
            if (mark == 1) {
                applist.add(CopyAppStoreItem(applistdb.get(i)));
            } else if (mark == 0) {
                // The match is a case-sensitive substring test: "CRM" matches "CRM Pro" but not
                // "crm tool".
                if (appname.indexOf(namestring) != -1) {
                    applist.add(CopyAppStoreItem(applistdb.get(i)));

                }
            }
        }

        // A non-empty result always redraws. An empty result redraws only the first time in a row,
        // which shows the empty message; later empty results leave the screen as it is.
        if (applist != null && applist.size() > 0) {
            emptyResultPending = true;

            initData();
        } else if (emptyResultPending) {
            emptyResultPending = false;
            new ArrayList<>();

            initData();
        }

    }

    private AppStoreItem CopyAppStoreItem(AppStoreItem apps) {

        // Copies every field that GetAppStoreItems sets, so the shown item carries the same data
        // as its database-derived source.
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


    private List<AppStoreItem> GetAppStoreItems() {

        DbHelper<AppDbBean> appbean = new DbHelper<>();
        // Reads every stored app; sorting and the visibility filter below decide what is shown.
        List<AppDbBean> applists = appbean.queryForAll(getActivity().getApplicationContext(), AppDbBean.class);

        List<AppStoreItem> appStoreItems = new ArrayList<>();
        if (applists != null) {

            // Sorts by the sort value, smallest first, by returning -1, 0 or 1.
            Collections.sort(applists, new Comparator<AppDbBean>() {
                @Override
                public int compare(AppDbBean o1, AppDbBean o2) {

                    int i = 0;
                    if (o1.getSort() < o2.getSort()) {
                        i = -1;
                    } else if (o1.getSort() == o2.getSort()) {
                        i = 0;
                    } else if (o1.getSort() > o2.getSort()) {
                        i = 1;
                    }

                    return i;
                }
            });

            for (int j = 0; j < applists.size(); j++) {
                AppDbBean apps = applists.get(j);

                AppStoreItem app = new AppStoreItem();

                String images = apps.getImages();
                if (images != null) {
                    String[] imageArray = images.split(",");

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

                // Only apps flagged to show on the store and with status 0 reach the list; the
                // others are converted but dropped.
                if (apps.isIsshowonstore() && apps.getStatus() == 0) {
                    appStoreItems.add(app);
                }
            }

        }
        return appStoreItems;
    }

    private List<TagDbBean> GetTag() {

        DbHelper<TagDbBean> tagbean = new DbHelper<>();
        // Tags are sorted by orderNumber, smallest first, which sets the order of the header rows.
        List<TagDbBean> tags = tagbean.queryForEq(getActivity().getApplicationContext(), TagDbBean.class, "isShowOnStore", 1); //获取商店显示的标签

        if (tags != null) {
            Collections.sort(tags, new Comparator<TagDbBean>() {
                @Override
                public int compare(TagDbBean o1, TagDbBean o2) {

                    int i = 0;
                    if (o1.getOrderNumber() < o2.getOrderNumber()) {
                        i = -1;
                    } else if (o1.getOrderNumber() == o2.getOrderNumber()) {
                        i = 0;
                    } else if (o1.getOrderNumber() > o2.getOrderNumber()) {
                        i = 1;
                    }

                    return i;
                }
            });
        } else {
            // A null query result becomes an empty list, so initData can loop over it without a
            // null check.
            tags = new ArrayList<>();
        }

        return tags;
    }


    protected void initData() {
        // Rebuilds the rows from scratch on every call; the adapter reads this field, so assigning
        // a new list followed by notifyDataSetChanged is enough to refresh it.
        allItem = new ArrayList<>();

        // Row heights are scaled by density, so at density 2 a header adds 90 px and an app row
        // adds 210 px to the running height.
        float density = getResources().getDisplayMetrics().density;

        int height = 0;
        if (applist.size() > 0) {
            tv_no.setVisibility(View.GONE);

            // Every shown tag gets a header row, even one with no apps. An app whose tid matches
            // no shown tag gets no row, so it does not appear although it is in applist.
            for (TagDbBean appType : appTypes) {
                ListViewItem item = new ListViewItem();
                item.setType(1);
                item.setData(appType.getTname());

                allItem.add(item);
                // The float product is narrowed back to int by the compound assignment, so
                // fractional pixels are dropped on each step.
                height += 45 * density;
                for (AppStoreItem appItem : applist) {
                    // The nested loop keeps each tag's apps in applist order, which is the
                    // database sort order.
                    if (appItem.getTid() == appType.getTid()) {
                        ListViewItem item1 = new ListViewItem();
                        item1.setType(0);
                        item1.setData(appItem);

                        allItem.add(item1);

                        height += 105 * density;
                    }
                }
            }

        } else {
            tv_no.setVisibility(View.VISIBLE);
        }


        // The first render on a view creates the adapter, sizes the list, attaches the item click
        // listener and hooks up the search box; later renders only notify the adapter.
        if (adapterNeedsCreate) {

            // A SimpleAdapter with no data or mapping, whose count, view types and views all come
            // from allItem through the overrides below.
            Adapter_rmtj = new SimpleAdapter(getActivity(), null,
                    R.layout.list_item_appstore, null, null) {
                public int getCount() {
                    return allItem.size();
                }

                public int getViewTypeCount() {
                    return 2;
                }

                // Returns the row's type (0 for an app, 1 for a header), which fits within the two
                // view types, so a recycled view always comes from a row of the same layout.
                public int getItemViewType(int position) {
                    return allItem.get(position).getType();
                }

                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    ListViewItem item = allItem.get(position);

                    View localView;
                    if (item.getType() == 0) {

                        // A recycled view is reused as it is and only its text and image are
                        // replaced.
                        localView = convertView != null ? convertView : getActivity().getLayoutInflater().inflate(
                                R.layout.list_item_appstore, parent, false);

                        AppStoreItem appitem = (AppStoreItem) item.getData();
                        ((TextView) localView
                                .findViewById(R.id.list_item_app_title))
                                .setText(appitem.getTitle());
                        ((TextView) localView
                                .findViewById(R.id.list_item_app_desc))
                                .setText(appitem.getDesc());
                        ImageView imgImageView = (ImageView) localView
                                .findViewById(R.id.list_item_app_img);

                        AsynImageLoader loader = new AsynImageLoader();
                        String fileName = MD5Util.MD5(appitem.getImg());
                        // The icon is cached at AppImgs/<app id>/<MD5 of the icon URL>, a folder
                        // per app.
                        String localpath = SaaSApplication.getInstance().getMyFilesDir("AppImgs/" + appitem.getId()).getPath() + "/" + fileName;

                        // The loader is given the cached path, the remote URL and a loading
                        // placeholder for the image view.
                        loader.showImageAsyn2(getActivity(), imgImageView, localpath, appitem.getImg(), R.drawable.icon_loading);
                    } else {
                        String apptype = (String) item.getData();

                        localView = convertView != null ? convertView : getActivity().getLayoutInflater().inflate(
                                R.layout.list_item_apptag, parent, false);

                        ((TextView) localView.findViewById(R.id.list_item_apptag_title)).setText(apptype);
                    }
                    return localView;
                }
            };
            appstore_rmtj.setAdapter(Adapter_rmtj);
            adapterNeedsCreate = false;


            ViewGroup.LayoutParams params_rmtj = appstore_rmtj
                    .getLayoutParams();
            // The height is fixed only at first render: the summed row heights plus the row count
            // plus 50. One tag with two apps at density 2 gives 90 + 420 + 3 + 50 = 563 px, and
            // later data changes keep that height.
            params_rmtj.height = Adapter_rmtj.getCount() + height + 50;
            appstore_rmtj.setLayoutParams(params_rmtj);
            addItemEvent();

            sClearEditText = (ClearEditText) view.findViewById(R.id.store_edit);
            // Each text change switches the filter mode and reloads from the database at once.
            // Clearing the box returns to the full list, and the empty message becomes the
            // no-match text from the first keystroke on.
            sClearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tv_no.setText("暂无符合条件的数据");
                    namestring = s.toString();
                    if (TextUtils.isEmpty(namestring)) {
                        mark = 1;
                        loadData();
                    } else {
                        mark = 0;
                        loadData();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            // Reached on every later call, after allItem has been replaced above.
            Adapter_rmtj.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * One list row: type 0 holds an AppStoreItem and type 1 holds a tag name String; readers cast
     * getData according to getType.
     */
    public class ListViewItem {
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

    /**
     * Binds the views that initData and the search hook use, and hides the bottom bar and title
     * for this screen.
     */
    private void initView() {
        tv_no = (TextView) view.findViewById(R.id.tv_no);

        sClearEditText = (ClearEditText) view.findViewById(R.id.store_edit);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        bottom.setVisibility(View.GONE);
        appstore_rmtj = (ListView) view.findViewById(R.id.activity_appstore_rmtj);

        title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.GONE);

    }


    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the Enter key is handled: it closes the soft keyboard when an input method is
        // active and reports the event as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
            handled = true;
        }
        // Every other key returns false, so it stays unhandled here.
        return handled;
    }
}
