/*
 * Reply with a success flag and an error text, read through getters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST call/simple.
 */
public class CallSimpleResponseDto implements Serializable {
    private String error;
    private boolean success;

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
