/*
 * Entry with the same launch fields as App, minus appid, plus an icon string and an int sort. All
 * are read through getters only, and nothing in this class orders entries by sort.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppIncrementDto.uses.
 */
public class AppUseDto implements Serializable {
    private String downloadurl;
    private String icon;
    private String name;
    private String packagename;
    private int sort;
    private int target;
    private String url;
    private String version;

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    public int getSort() {
        return sort;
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
