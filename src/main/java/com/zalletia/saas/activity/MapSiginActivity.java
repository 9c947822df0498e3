/*
 * Runs a map-based attendance screen where the user signs in and later signs out at their current
 * location. Each location fix from the Baidu location client moves the marker and camera, stores
 * the coordinates and starts a reverse geocode that picks a POI and address. A tap on the sign
 * button posts those shared fields, and the button's current label decides whether a success moves
 * the screen to the signed-in or the signed-out state. Today's logs are fetched on create and
 * after every successful sign to rebuild that state. A one-second timer and a Handler keep the
 * clock current, and the same Handler shows the early sign-out confirmation that resends the last
 * request.
 */
package com.zalletia.saas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalletia.saas.R;
import com.zalletia.saas.bean.MapLocal;
import com.zalletia.saas.remote.HttpResponseHandler;
import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.Appsign;
import com.zalletia.saas.remote.dtos.Item;
import com.zalletia.saas.remote.dtos.MapSigninRequestDto;
import com.zalletia.saas.remote.dtos.MapSigninResponseDto;
import com.zalletia.saas.remote.dtos.MapsignlogsResponseDto;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.SharedPreferencesUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地图上班考勤
 */

public class MapSiginActivity extends BaseActivity {
    /**
     * Lifecycle calls are forwarded to it in onPause, onResume and onDestroy, and the field is set
     * to null after destroy.
     */
    MapView mMapView;
    /**
     * Taken from mMapView; each location fix adds a new marker overlay here and moves the camera.
     */
    BaiduMap mBaiduMap;
    // UI相关
    OverlayOptions overlayOptions;
    // 声明LocationClient类
    LocationClient mLocClient;

    /**
     * data shows the month and day, week the weekday, time and tv_time the HH:mm clock, and local
     * the chosen address; the sign* views are filled from the first log item and the signout*
     * views from the second.
     */
    private TextView data, week, time, local,sign,signout,sign_status,sign_area
            ,signout_status,signout_area,tv_time,tv_sigin,tv_forsigin;
    //定时器
    private Timer timer = new Timer(true);
    /**
     * Tap target for signing, hidden once today has both a sign-in and a sign-out.
     */
    private RelativeLayout rl_sign;
    /**
     * Panels that show today's sign-in record and sign-out record.
     */
    private LinearLayout ll_sign,ll_signout;
    /**
     * Background of the sign button, set to the weak drawable while a request is in flight and
     * back to the normal one when it answers.
     */
    private ImageView sign_back;

    /**
     * Holds the sign and timestamp sent with each request; reloaded from preferences under appcode
     * before each request, so a value stored after the screen opened is still picked up.
     */
    Appsign appsign;
    /**
     * Taken from the "appcode" intent extra; it is the preferences key for Appsign and is passed
     * on to the log screen.
     */
    private String appcode;

    /**
     * Besides Appsign, stores a MapLocal under "maplocal" after each successful sign, which the
     * geocoder listener reads to prefer that place again.
     */
    private SharedPreferencesUtils prefs;


    //定义搜索
    private GeoCoder mSearch;

    //定义地图中心经纬度
    private LatLng ptCenter1;

    /**
     * Cleared by the first fix; the listener also recenters on every later fix, so the flag only
     * guards its first animation block.
     */
    private boolean isFirstLoc = true;// 是否首次定位

    /**
     * Set only in onActivityResult and never reset here; once true, later fixes and geocodes stop
     * overwriting the address text and POI fields.
     */
    private boolean locaselect = false; // 是否选择了地点

    /**
     * poiid, poiname and detailLocal are written by the geocoder listener, the location listener
     * and onActivityResult, and read when the sign request is built.
     */
    private String poiid;
    private String poiname;
    private String detailLocal;


    //考勤所需要的经纬度
    private double latitude;
    /**
     * With latitude, holds the most recent fix; both stay 0.0 until the first fix, and a tap
     * before then sends those zeros.
     */
    private double longitude;
    /**
     * Built on each tap and kept so the early sign-out dialog can resend the same request with
     * enforce set to 1; null until the first tap.
     */
    MapSigninRequestDto mapSigninRequestDto = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.common_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        appcode = getIntent().getStringExtra("appcode");
        // The right button opens the log screen and passes appcode on to it.
        CommonTitleBar.getTitleBar(this, "上班考勤", new CommonTitleBar.OnTextViewInitListener() {
            @Override
            public void onTextViewInit(TextView textView) {
                textView.setText("考勤记录");
            }
        }, new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                Intent intent = new Intent(MapSiginActivity.this, MapsignlogsActivity.class);
                intent.putExtra("appcode", appcode);
                startActivity(intent);
            }
        },null);


        // The activity layout must be in place before inittView, which looks up every view by id.
        setContentView(R.layout.activity_mapsigin);
        //初始化布局
        inittView();
        // Placeholder only; getSiginData and each tap replace it with the stored value, which may
        // be null.
        appsign = new Appsign();
        prefs = new SharedPreferencesUtils(this);
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //定位
        mLocClient = new LocationClient(this);
        //逆地址解析
        mSearch = GeoCoder.newInstance();
        // The listener is set before any reverseGeoCode call, which is first issued from the
        // location listener.
        mSearch.setOnGetGeoCodeResultListener(geoCoderListener);

        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
        // Address output matters because, until a place is picked, the listener copies getAddrStr
        // into detailLocal and the address text.
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true); //可选，是否需要位置描述信息，默认为不需要，即参数为false
        option.setIsNeedLocationPoiList(true); //可选，是否需要周边POI信息，默认为不需要，即参数为false
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Each fix goes to MyLocationListenner, which updates the marker, camera and coordinates
        // and then asks mSearch for a reverse geocode.
        mLocClient.registerLocationListener(new MyLocationListenner());

        //获取考勤数据
        getSiginData();
        // Ticks every second until onDestroy cancels the timer; the handler only rewrites an
        // HH:mm clock, so the shown minute lags by at most one second.
        timer.schedule(task, 0, 1000);

        //点击地图获取地图经纬度
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // ptCenter1 is set at the end of each fix, so a map tap before the first fix shows
                // the loading toast.
                if (ptCenter1 != null){
                    Intent intent = new Intent(MapSiginActivity.this, TuneMapActivity.class);
                    intent.putExtra("ptCenter", ptCenter1);
                    // Request code 1 is the one onActivityResult checks for the picked place.
                    startActivityForResult(intent, 1);
                }else{
                    Toast.makeText(MapSiginActivity.this,"正在加载地图，请稍后！",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Taps on map POIs are not handled here.
                return false;
            }
        });
    }
    /**
     * 考勤数据查询接口
     */
    private void getSiginData() {
        // The query covers today's calendar day in the device time zone: a formatted day D gives
        // the range "D 00:00:00" to "D 23:59:59".
        String beigtime;
        String endtime;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        beigtime = str+" 00:00:00";
        endtime = str+" 23:59:59";
        // When no Appsign is stored under appcode, no request is made and the layout keeps its
        // default state.
        appsign = prefs.getObject(appcode, Appsign.class);

        if(appsign!=null){
            SaaSClient.mapsignlogs(this, getCurrent().getUserid()+"", beigtime, endtime,
                    appsign.getSign(),appsign.getTimestamp(), new HttpResponseHandler<MapsignlogsResponseDto>() {
                        @Override
                        public void onSuccess(MapsignlogsResponseDto result) {
                            // A null result or null daylogs leaves the screen as it is.
                            if(result!=null&& result.getDaylogs()!=null){
                                if(result.getDaylogs().size()>0){
                                    // Only the first day's items are read; item 0 is treated as
                                    // the sign-in and item 1 as the sign-out, and any further
                                    // items are ignored.
                                    List<Item> itemList=result.getDaylogs().get(0).getItems();
                                    for (int i =0;i<itemList.size();i++){
                                        if(i==0){
                                            // Keeps the characters from index 11 on; for a time
                                            // shaped like "yyyy-MM-dd HH:mm:ss", as in the query
                                            // range, that is the HH:mm:ss part.
                                            sign.setText(itemList.get(i).getTime().toString().substring(11,itemList.get(i).getTime().length())+" 已签到");
                                            // Signtype 0 shows normal and 1 shows late in orange;
                                            // any other value leaves the status text unchanged.
                                            if(itemList.get(i).getSigntype()==0){
                                                sign_status.setText("正常");
                                            }else if(itemList.get(i).getSigntype()==1){
                                                sign_status.setText("迟到");
                                                sign_status.setTextColor(Color.parseColor("#f8a557"));
                                            }
                                            sign_area.setText(itemList.get(i).getAddress());
                                            // The label becomes 签退, so the next successful tap
                                            // takes the sign-out branch in the click handler.
                                            tv_sigin.setText("签退");
                                            ll_sign.setVisibility(View.VISIBLE);
                                            ll_signout.setVisibility(View.GONE);
                                            tv_forsigin.setText("下班记得签退");
                                        }
                                        // For the second item, signtype 0 shows normal and 2 shows
                                        // early leave in orange.
                                        if(i==1){
                                            signout.setText(itemList.get(i).getTime().toString().substring(11,itemList.get(i).getTime().length())+" 已签退");
                                            if(itemList.get(i).getSigntype()==0){
                                                signout_status.setText("正常");
                                            }else if(itemList.get(i).getSigntype()==2){
                                                signout_status.setText("早退");
                                                signout_status.setTextColor(Color.parseColor("#f8a557"));
                                            }
                                            signout_area.setText(itemList.get(i).getAddress());
                                            // With both records present, the sign button is hidden
                                            // and only the two record panels remain.
                                            rl_sign.setVisibility(View.GONE);
                                            ll_signout.setVisibility(View.VISIBLE);
                                            tv_forsigin.setText("");
                                        }
                                    }
                                }else{
                                    //无签到数据
                                    tv_sigin.setText("签到");
                                    // An empty daylogs list resets the screen to the
                                    // not-yet-signed-in state.
                                    ll_sign.setVisibility(View.GONE);
                                    ll_signout.setVisibility(View.GONE);
                                    tv_forsigin.setText("你今天还没有签到");
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String err) {
                            // Failures are only passed to the base handler; the screen is left
                            // unchanged.
                            super.onFailure(errCode, err);
                        }
                    });
        }
    }


    @Override
    protected void onPause() {
        // The map view is paused before the activity itself.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // Refreshes the clock right away on return instead of waiting up to a second for the next
        // tick.
        Date curDate = new Date(System.currentTimeMillis());
        DateFormat df = new SimpleDateFormat("HH:mm");
        time.setText(df.format(curDate));
        tv_time.setText(df.format(curDate));
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Destroying the map view and then nulling the field lets the location listener drop fixes
        // that arrive later.
        mMapView.onDestroy();
        mMapView = null;
        // Stops further ticks, so the handler's clock case is no longer triggered from the timer.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 初始化布局
     */
    private void inittView() {
        data = (TextView) findViewById(R.id.data);
        week = (TextView) findViewById(R.id.week);
        time = (TextView) findViewById(R.id.time);
        local = (TextView) findViewById(R.id.tv_local);
        tv_sigin = (TextView)findViewById(R.id.tv_sigin);
        tv_time = (TextView)findViewById(R.id.tv_time);
        rl_sign = (RelativeLayout) findViewById(R.id.rl_sign);
        sign = (TextView) findViewById(R.id.sign);
        sign_status = (TextView)findViewById(R.id.sign_status);
        sign_area = (TextView) findViewById(R.id.sign_area);
        signout = (TextView) findViewById(R.id.signout);
        signout_area = (TextView) findViewById(R.id.signout_area);
        signout_status = (TextView)findViewById(R.id.signout_status);
        ll_sign = (LinearLayout) findViewById(R.id.ll_sign);
        ll_signout = (LinearLayout) findViewById(R.id.ll_signout);
        tv_forsigin = (TextView)findViewById(R.id.tv_forsigin);
        sign_back = (ImageView) findViewById(R.id.sign_back);


        // The date text is formatted in the device default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        data.setText(formatter.format(curDate));
        DateFormat df = new SimpleDateFormat("HH:mm");
        time.setText(df.format(curDate));
        tv_time.setText(df.format(curDate));
        // The weekday uses a calendar fixed to GMT+8, while the date and clock text use the device
        // default zone.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; for example 4 maps to 三 and shows
        // as 星期三.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        week.setText("星期" + mWay);
        rl_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // makeSign guards against double submission: it is cleared before the request and
                // set back to true only when no Appsign is stored or in the first request's
                // onSuccess or onFailure, so taps in between are ignored.
                if (makeSign){
                    makeSign = false;
                    appsign = prefs.getObject(appcode, Appsign.class);
                    if (appsign == null) {
                        makeSign = true;
                        return;
                    }
                    // A fresh request on each tap means the dialog resend carries this tap's
                    // coordinates, POI and sign values.
                    mapSigninRequestDto = new MapSigninRequestDto();
                    mapSigninRequestDto.setUserid(getCurrent().getUserid());
                    // Coordinates come from the most recent fix, not from the picked place.
                    mapSigninRequestDto.setLatitude(latitude);
                    mapSigninRequestDto.setLongitude(longitude);
                    mapSigninRequestDto.setPoiid(poiid);
                    mapSigninRequestDto.setPoiname(poiname);
                    // The address is sent only when some fix, geocode or picked place has supplied
                    // one.
                    if(detailLocal!=null){
                        mapSigninRequestDto.setAddress(detailLocal);
                        Log.i("test", ".........."+detailLocal);
                    }
                    // appsign comes from preferences keyed by appcode; a tap with nothing stored
                    // under that key returns above before reaching here.
                    mapSigninRequestDto.setSign(appsign.getSign());
                    mapSigninRequestDto.setTimestamp(appsign.getTimestamp());
                    //强制签到标记  0正常签到 1 在未到下班时间的签到（强制签到）
                    mapSigninRequestDto.setEnforce(0);
                    // The weak drawable marks the request as in flight until a callback restores
                    // it.
                    sign_back.setImageDrawable(getResources().getDrawable(R.drawable.yuan_yellow_weak));
                    SaaSClient.mapSignin(MapSiginActivity.this, mapSigninRequestDto, new HttpResponseHandler<MapSigninResponseDto>() {
                        @Override
                        public void onSuccess(MapSigninResponseDto result) {
                            sign_back.setImageDrawable(getResources().getDrawable(R.drawable.yuan_yellow));
                            makeSign = true;
                            // A null result or null result flag changes nothing more, but the
                            // button is already enabled again above.
                            if(result!=null&&result.getResult()!=null){
                                if(result.getResult()){
                                    // The current label decides the transition: 签到 moves to the
                                    // signed-in state, and 签退 hides the button and shows the
                                    // sign-out panel.
                                    if(tv_sigin.getText().toString().equals("签到")){
                                        tv_sigin.setText("签退");
                                        ll_sign.setVisibility(View.VISIBLE);
                                        tv_forsigin.setText("下班记得签退");
                                    }else if(tv_sigin.getText().toString().equals("签退")){
                                        rl_sign.setVisibility(View.GONE);
                                        ll_signout.setVisibility(View.VISIBLE);
                                        tv_forsigin.setText("");
                                    }
                                    // Reloads today's logs so the record panels show the server's
                                    // times, statuses and addresses.
                                    getSiginData();
                                    MapLocal locals = new MapLocal();
                                    locals.setUserid(getCurrent().getUserid());
                                    locals.setName(poiname);
                                    // Saves the signed POI name with the user id, so a later
                                    // reverse geocode can pick the same place again.
                                    prefs.setObject("maplocal",locals);
                                }else {
                                    // Only this exact error text opens the confirmation through
                                    // handler message 2; any other error is shown as a toast.
                                    if (result.getError().equals("还未到下班时间,确定签退吗？")){
                                        Message message = new Message();
                                        message.what =2;
                                        handler.sendMessage(message);
                                    }else {
                                        Toast.makeText(MapSiginActivity.this, ""+result.getError(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(int errCode, String err) {
                            // 请求失败时恢复按钮，允许再次签到
                            sign_back.setImageDrawable(getResources().getDrawable(R.drawable.yuan_yellow));
                            makeSign = true;
                            // After restoring the button, the failure goes on to the base handler.
                            super.onFailure(errCode, err);
                        }

                    });

                }

            }
        });
    }

    /**
     * 定时器
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread, so it only posts message 1 and the view update happens on
            // the handler's thread.
            handler.sendEmptyMessage(1);
        }

    };

    /**
     * 定时刷新时间，并弹出提前签退确认框
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Case 1 refreshes the clock and case 2 shows the early sign-out dialog; other message
            // codes are ignored.
            switch (msg.what) {
                case 1:
                    Date curDate = new Date(System.currentTimeMillis());
                    DateFormat df = new SimpleDateFormat("HH:mm");
                    time.setText(df.format(curDate));
                    tv_time.setText(df.format(curDate));
                    break;
                case 2:
                    // The positive button is labelled 取消 and only closes the dialog, while the
                    // negative button 确定 resends the request.
                    new AlertDialog.Builder(MapSiginActivity.this).setTitle("签退提示")
                            .setMessage("还未到下班时间,确定签退吗？").setCancelable(false)
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogs, int which) {
                                    dialogs.cancel();
                                }
                            }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogs, int which) {
                            // Resends the request stored by the last tap with enforce 1, which its
                            // comment calls a forced sign before the end of the working day.
                            mapSigninRequestDto.setEnforce(1);
                            SaaSClient.mapSignin(MapSiginActivity.this, mapSigninRequestDto, new HttpResponseHandler<MapSigninResponseDto>() {
                                @Override
                                public void onSuccess(MapSigninResponseDto result) {
                                    // On success the button drawable and makeSign are restored as
                                    // in the first request's callbacks.
                                    sign_back.setImageDrawable(getResources().getDrawable(R.drawable.yuan_yellow));
                                    makeSign = true;
                                    if (result != null) {
                                        // Runs the same state transition, log refresh and place
                                        // save as a normal successful sign.
                                        if (result.getResult()){
                                            if (tv_sigin.getText().toString().equals("签到")) {
                                                tv_sigin.setText("签退");
                                                ll_sign.setVisibility(View.VISIBLE);
                                                tv_forsigin.setText("下班记得签退");
                                            } else if (tv_sigin.getText().toString().equals("签退")) {
                                                rl_sign.setVisibility(View.GONE);
                                                ll_signout.setVisibility(View.VISIBLE);
                                                tv_forsigin.setText("");
                                            }
                                            getSiginData();
                                            MapLocal locals = new MapLocal();
                                            locals.setUserid(getCurrent().getUserid());
                                            locals.setName(poiname);
                                            prefs.setObject("maplocal",locals);
                                        }else {
                                            // A refused forced sign is shown as a toast with the
                                            // server's error text.
                                            Toast.makeText(MapSiginActivity.this,""+result.getError(),Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }
                                @Override
                                public void onFailure(int errCode, String err) {
                                    // A failed resend is only passed to the base handler.
                                    super.onFailure(errCode, err);
                                }

                            });
                        }
                    }).show();
                    break;
            }
        }
    };



    /**
     * 获取返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the map picker started on a map tap is handled; a
        // cancelled pick changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            locaselect = true;
            // The picker returns the POI id under "poid", the name under "name" and the address
            // under "address".
            Bundle bundle = data.getExtras();
            poiid = bundle.getString("poid");
            poiname = bundle.getString("name");
            detailLocal = bundle.getString("address");
            // The picked address replaces whatever a fix or geocode wrote, and locaselect now
            // stops further overwrites.
            local.setText(detailLocal);
        }
    }


    /**
     * Created as a field so it already exists when onCreate registers it with mSearch.
     */
    private MyGetGeoCoderResultListener geoCoderListener = new MyGetGeoCoderResultListener();
    /**
     * Starts true so the first tap can send; the click handler clears it for as long as a request
     * is in flight.
     */
    private Boolean makeSign = true;

    /**
     * 地理位置反解析
     */
    private class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Only logged; this screen only issues reverse lookups.
            Log.i("test", "geoCodeResult====================");
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            Log.i("test", "reverseGeoCodeResult====================");
            // A null result or any search error shows a toast and leaves the POI fields as they
            // are.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MapSiginActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                        .show();
                return;
            } else {
                // Once the user has picked a place, geocode results no longer change the POI
                // fields.
                if (!locaselect) {
                    MapLocal mapLocal = prefs.getObject("maplocal",MapLocal.class);
                    if(result.getPoiList()!=null&&result.getPoiList().size()>0){
                        // By default the first POI of the result is used for the id, name and
                        // address.
                        PoiInfo poi = result.getPoiList().get(0);
                        poiid = poi.uid;
                        poiname = poi.name;
                        detailLocal = poi.address;
                        // When the first POI has this fixed name, the fields are still set but the
                        // address text is not updated.
                        if (!poiname.equals("天安门广场")){
                            Log.i("test", "detailLocal2========="+detailLocal);
                            local.setText(detailLocal);
                        }

                        // The saved place is used only when it was saved for the current user.
                        if (mapLocal!=null && getCurrent().getUserid() == mapLocal.getUserid()){
                            Log.i("test","..........."+mapLocal.getName());
                            //优先选用上次签到保存的地点
                            for(int i=0;i<result.getPoiList().size();i++){
                                Log.i("test","..........."+result.getPoiList().get(i).name);
                                if(mapLocal.getName()!=null&&mapLocal.getName().equals(result.getPoiList().get(i).name)){
                                    poiid = result.getPoiList().get(i).uid;
                                    poiname = result.getPoiList().get(i).name;
                                    detailLocal = result.getPoiList().get(i).address;
                                    // The address text changes only when the matched POI has an
                                    // address, while the POI fields are overwritten either way.
                                    if (detailLocal!=null){
                                        Log.i("test", "detailLocal3========"+detailLocal);
                                        local.setText(detailLocal);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 定位SDK监听函数,获取当前地理位置
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            Log.i("test", "latitude===================="+location.getLatitude());
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            // A new marker is added on every fix without removing earlier ones.
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icondibiaolan);
            // 构建MarkerOption，用于在地图上添加Marker
            overlayOptions = new MarkerOptions()
                    .position(point).icon(bitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(overlayOptions);

            // The direction is fixed at 100 rather than taken from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(19.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
            // The camera is recentred at zoom 19 on every fix, so the map follows the user even
            // after the first-fix block.
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(19.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));

            //定义考勤所需要的经纬度
            longitude = location.getLongitude();
            // These coordinates are what the next sign request sends.
            latitude = location.getLatitude();


            // Until a place is picked, the fix's own address text is shown and stored; the reverse
            // geocode below may then replace it with a POI address.
            if (!locaselect) {
                detailLocal = location.getAddrStr();
                Log.i("test", "detailLocal1========="+detailLocal);
                local.setText(detailLocal);
            }

            LatLng ptCenter = mBaiduMap.getMapStatus().target;

            // Reverse-geocodes the fix position; the answer arrives asynchronously in
            // geoCoderListener.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(ll));

            // Set last; a non-null value lets map taps open the place picker centred here.
            ptCenter1 = ll;
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
