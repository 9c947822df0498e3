/*
 * Request body pairing a userid with an appid, both ints set through setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST app/isorder.
 */
public class AppIsOrderRequestDto implements Serializable {
    private int userid;
    private int appid;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }
}
