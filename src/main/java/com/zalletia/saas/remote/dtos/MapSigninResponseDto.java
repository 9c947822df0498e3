/*
 * Reply of a map sign-in; result is a boxed Boolean that is null when absent, so unboxing it needs
 * a null check first.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST sign/mapsignin.
 */
public class MapSigninResponseDto implements Serializable {
    private String error;
    private Boolean result;

    public String getError() {
        return error;
    }

    public Boolean getResult() {
        return result;
    }
}
