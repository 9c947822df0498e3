/*
 * One app entry of an incremental app list, holding the app id and code, its name and icon, a
 * status int, a uaid, and lastupdatetime kept as a raw String rather than a parsed date. All
 * fields are read-only, and nothing here converts or validates them.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of UserAppIncrementResponseDto.apps.
 */
public class UserAppResponseDto implements Serializable {
    private String appcode;
    private int appid;
    private String appname;
    private String icon;
    private String lastupdatetime;
    private int status;
    private int uaid;

    public String getAppcode() {
        return appcode;
    }

    public int getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getIcon() {
        return icon;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public int getStatus() {
        return status;
    }

    public int getUaid() {
        return uaid;
    }
}
