/*
 * Write-only body of a map-based sign-in: position as double latitude and longitude, an address,
 * poiid and poiname strings, a sign string, a timestamp string, an int enforce value and the user
 * id.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST sign/mapsignin.
 */
public class MapSigninRequestDto implements Serializable {
    private String address;
    private int enforce;
    /**
     * Doubles default to 0.0, so a position that is never set goes out as 0.0, 0.0 rather than
     * being left out.
     */
    private double latitude;
    private double longitude;
    private String poiid;
    private String poiname;
    private String sign;
    private String timestamp;
    private int userid;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEnforce(int enforce) {
        this.enforce = enforce;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPoiid(String poiid) {
        this.poiid = poiid;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
