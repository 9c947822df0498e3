/*
 * Lets the user fine-tune a place. It reverse-geocodes the ptCenter point passed in the Intent,
 * lists the nearby POIs, marks one as selected, and returns that POI's uid, name and address as
 * the result when the title bar's right button is pressed. Meanwhile a Baidu LocationClient tracks
 * the device, adding a marker and recentring the map at zoom 19 on each fix. The selected index
 * locaselect is shared by the geocoder callback, which preselects the POI matching the name saved
 * under "maplocal" for the same user, the list click handler and the confirm button. poiList stays
 * null until the reverse-geocode result arrives.
 */
package com.zalletia.saas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.SharedPreferencesUtils;

import java.util.List;

public class TuneMapActivity extends BaseActivity {
    MapView mMapView;
    BaiduMap mBaiduMap;
    // 定位相关
    LocationClient mLocClient;
    /**
     * Cleared on the first fix received by MyLocationListenner.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    OverlayOptions overlayOptions;
    private LatLng ptCenter;
    private GeoCoder mSearch;
    private MyGetGeoCoderResultListener geoCodeListener = new MyGetGeoCoderResultListener();
    private ListView polist_item;
    private SimpleAdapter adapter;
    private SharedPreferencesUtils prefs;
    List<PoiInfo> poiList;
    /**
     * Index into poiList of the selected row. It starts at 0, so the first POI is selected unless
     * a saved name matches or the user taps another row.
     */
    private int locaselect=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView. The title layout is
        // then installed with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.common_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.common_title);
        CommonTitleBar.getTitleBar(this, "地点微调",new CommonTitleBar.OnTextViewInitListener() {
            @Override
            public void onTextViewInit(TextView tv) {
                tv.setText("确定");
            }
        }, new CommonTitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                // Nothing is returned until reverse geocoding has filled poiList. An empty list
                // returns nothing either.
                if (poiList != null && !poiList.isEmpty()) {
                    Intent intent = new Intent();
                    // Returns the uid, name and address of the POI at locaselect to the caller
                    // with RESULT_OK.
                    intent.putExtra("poid", poiList.get(locaselect).uid);
                    intent.putExtra("name", poiList.get(locaselect).name);
                    intent.putExtra("address", poiList.get(locaselect).address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, null);
        this.setContentView(R.layout.activity_tunemap);
        mMapView = (MapView) findViewById(R.id.bmapView);
        polist_item = (ListView) findViewById(R.id.polist_item);
        mBaiduMap = mMapView.getMap();



        // The caller must supply a LatLng under "ptCenter". It is read immediately in the log line
        // and is the point sent for reverse geocoding.
        ptCenter=this.getIntent().getParcelableExtra("ptCenter");
        Log.i("test","--------------"+ptCenter.latitude);
        mLocClient = new LocationClient(this);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(geoCodeListener);

        prefs = new SharedPreferencesUtils(this);


        // Requests GPS, high accuracy, and bd09ll coordinates that match the Baidu map, plus
        // address, description and POI list with each fix.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.registerLocationListener(new MyLocationListenner());

        // Asynchronous: the result arrives in geoCodeListener.onGetReverseGeoCodeResult, which
        // fills poiList and the list view.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Setting mMapView to null makes MyLocationListenner drop any fix that arrives after
        // destruction.
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Fixes with no location, or arriving after onDestroy, are ignored.
            if (location == null || mMapView == null) {
                return;
            }

            // Receive Location
            // 设置当前定位点
            Log.i("test", "latitude====================" + location.getLatitude());
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icondibiaolan);
            // 构建MarkerOption，用于在地图上添加Marker
            overlayOptions = new MarkerOptions().position(point).icon(bitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(overlayOptions);

            // The heading is fixed at 100 degrees; only accuracy and position come from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Every fix, including the first, animates the map to the fix position at zoom 19.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(19.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));

            }
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(19.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                    .newMapStatus(builder.build()));
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * Only the reverse-geocode callback does work; it fills poiList, builds the list adapter and
     * wires row clicks.
     */
    private class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            Log.i("test", "geoCodeResult====================");

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            Log.i("test", "reverseGeoCodeResult====================");
            // Only a result with NO_ERROR fills the list. A null or failed result shows a "not
            // found" toast and leaves poiList as it was.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                poiList = reverseGeoCodeResult.getPoiList();
                if (poiList != null) {
                    MapLocal mapLocal = new MapLocal();
                     mapLocal=prefs.getObject("maplocal",MapLocal.class);
                    // Preselection happens only when the stored MapLocal belongs to the current
                    // user. The loop keeps the last matching index, so names matching at positions
                    // 2 and 5 select 5, and with no match locaselect keeps its value.
                    if(mapLocal!=null&&getCurrent().getUserid()==mapLocal.getUserid()){
                    for (int i = 0; i < poiList.size(); i++) {
                        if(mapLocal.getName()!=null&&mapLocal.getName().equals(poiList.get(i).name)){
                            locaselect=i;
                        }
                    }}
                    // SimpleAdapter is given null data; getCount and getView are overridden so the
                    // rows come straight from poiList.
                    adapter = new SimpleAdapter(TuneMapActivity.this, null,
                            R.layout.poliist_item, null, null) {

                        @Override
                        public int getCount() {
                            return poiList.size();
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Each row is inflated fresh, so the check mark state always reflects
                            // the current locaselect.
                            View view = getLayoutInflater().inflate(R.layout.poliist_item, null);
                            TextView name = (TextView) view.findViewById(R.id.name);
                            TextView detailname = (TextView) view.findViewById(R.id.detailname);

                            ImageView select = (ImageView) view.findViewById(R.id.select);
                            name.setText(poiList.get(position).name);
                            detailname.setText(poiList.get(position).address);
                            // Only the row at locaselect shows the check mark.
                            if(position==locaselect){
                                select.setVisibility(View.VISIBLE);
                            }else{
                                select.setVisibility(View.GONE);
                            }
                            return view;

                        }


                    };
                    polist_item.setAdapter(adapter);
                }

                // A tap moves locaselect and redraws the list so the check mark follows; the
                // confirm button then returns that POI.
                polist_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        locaselect=position;
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                Toast.makeText(TuneMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
