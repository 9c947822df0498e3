// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo (a nearby place).
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
}
