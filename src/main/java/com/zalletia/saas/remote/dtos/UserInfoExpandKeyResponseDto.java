/*
 * One extra profile attribute stored as a key and value string pair, read-only and without
 * setters.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of UserInfoResponseDto.expandkeys.
 */
public class UserInfoExpandKeyResponseDto implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
