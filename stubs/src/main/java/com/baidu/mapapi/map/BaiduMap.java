// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the map controller): keeps the
// map status it is moved to and the click listener, which a tap on the MapView is handed to with
// the map's centre; overlays and my-location data draw nothing here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private MapStatus mapStatus = new MapStatus.Builder().build();
    private OnMapClickListener clickListener;

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** A tap on the map, at its centre. */
    void tap() {
        if (clickListener != null) {
            clickListener.onMapClick(mapStatus.target);
        }
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Takes the new status at once, where the SDK animates there.
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
