// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (a place tapped on the map); the callers read nothing from it.
package com.baidu.mapapi.map;

public class MapPoi {
}
