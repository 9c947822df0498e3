/*
 * Read-only triple of appcode, sign and timestamp; timestamp stays a String, so nothing here
 * parses or compares it as a time.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppSignResponseDto.appsigns.
 */
public class Appsign implements Serializable {
    private String appcode;
    private String sign;
    private String timestamp;

    public String getAppcode() {
        return appcode;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
