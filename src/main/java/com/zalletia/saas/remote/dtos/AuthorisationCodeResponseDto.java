/*
 * Read-only reply pairing a code string with a url string, both exposed by getters.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/getcode.
 */
public class AuthorisationCodeResponseDto implements Serializable {
    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
