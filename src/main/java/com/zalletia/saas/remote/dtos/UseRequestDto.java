/*
 * Usage report body for bi/use, identifying the app by code and id along with the client type, an
 * OS string, a uuid, the display width and height, and the user id. All eight fields are
 * write-only through setters. Unset ints stay 0 and unset strings stay null.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST bi/use.
 */
public class UseRequestDto implements Serializable {
    private String appcode;
    private int appid;
    private int clienttype;
    private int height;
    private String os;
    private String uuid;
    private int width;
    private int userid;

    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setClienttype(int clienttype) {
        this.clienttype = clienttype;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
