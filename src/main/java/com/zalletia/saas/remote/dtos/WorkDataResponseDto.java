/*
 * One work entry holding an app's id, name, icon, package name, version, download url and url, a
 * target int, and a list of data strings. Everything is read-only through getters. The list is
 * returned as held, so a caller that modifies it also modifies this object.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET app/mywork (as an array).
 */
public class WorkDataResponseDto implements Serializable {
    private int appid;
    private String appname;
    private List<String> data;
    private String downloadurl;
    private String icon;
    private String packagename;
    private int target;
    private String url;
    private String version;

    public int getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public List<String> getData() {
        return data;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackagename() {
        return packagename;
    }

    public int getTarget() {
        return target;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
