/*
 * Request entry pairing an int appid with a version String, set through setters only; nothing here
 * reads them back.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CheckClientVersionRequestDto.clients.
 */
public class CurrentVersion implements Serializable {
    private int appid;
    private String version;

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
