// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the map controller): records the
// overlays, the my-location data and the map status it is given; a test clicks the map through
// onMapClickListener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public final List<OverlayOptions> overlays = new ArrayList<>();
    public MyLocationData myLocationData;
    public boolean myLocationEnabled;
    public OnMapClickListener onMapClickListener;
    private MapStatus mapStatus = new MapStatus.Builder().build();

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
