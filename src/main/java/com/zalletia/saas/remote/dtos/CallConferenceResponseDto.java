/*
 * Reply with a success flag and an error text; call and order replies use these names where others
 * use result and errmsg.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST call/conference.
 */
public class CallConferenceResponseDto implements Serializable {
    private String error;
    private boolean success;

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
