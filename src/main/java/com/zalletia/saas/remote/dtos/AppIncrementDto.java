/*
 * Read-only description of one app: identity, store display data, download and launch details,
 * version dates and a list of related uses entries. Every field has a getter and none a setter;
 * list getters return the stored list itself, or null if it was never filled.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Item of AppIncrementResponseDto.apps.
 */
public class AppIncrementDto implements Serializable {
    private String appcode;
    private int appid;
    private String appname;
    /**
     * capacity and fees are Strings, so any units or currency text in them is kept as is and never
     * parsed here.
     */
    private String capacity;
    private String desc;
    private String developer;
    private String downloadurl;
    private String fees;
    private String icon;
    private List<String> images;
    private String lastupdatetime;
    private String packagename;
    /**
     * sort, status, target and tid are plain ints; one never set stays 0.
     */
    private int sort;
    private int status;
    private int target;
    private int tid;
    private String tname;
    private String updated;
    private String url;
    /**
     * Each AppUseDto entry carries its own launch fields and sort value, separate from this app's
     * own.
     */
    private List<AppUseDto> uses;
    private String version;
    /**
     * Spelled conment, as in AppCommentResponseDto; its boolean getter becomes isIsshowconment.
     */
    private boolean isshowconment;
    private boolean isshowonstore;

    public String getAppcode() {
        return appcode;
    }

    public int getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getFees() {
        return fees;
    }

    public String getIcon() {
        return icon;
    }

    public List<String> getImages() {
        return images;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public String getPackagename() {
        return packagename;
    }

    public int getSort() {
        return sort;
    }

    public int getStatus() {
        return status;
    }

    public int getTarget() {
        return target;
    }

    public int getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public String getUpdated() {
        return updated;
    }

    public String getUrl() {
        return url;
    }

    public List<AppUseDto> getUses() {
        return uses;
    }

    public String getVersion() {
        return version;
    }

    public boolean isIsshowconment() {
        return isshowconment;
    }

    public boolean isIsshowonstore() {
        return isshowonstore;
    }
}
