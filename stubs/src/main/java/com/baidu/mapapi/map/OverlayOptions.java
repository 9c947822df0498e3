// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (anything put on the map).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
