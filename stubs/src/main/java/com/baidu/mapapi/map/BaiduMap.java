// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the map controller): keeps the
// map status it is moved to; overlays, my-location data and the click listener draw nothing here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private MapStatus mapStatus = new MapStatus.Builder().build();

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
