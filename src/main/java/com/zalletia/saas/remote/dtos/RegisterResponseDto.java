/*
 * Registration reply: success, false by default, and a text field named msg here rather than
 * error.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST account/register.
 */
public class RegisterResponseDto implements Serializable {
    private String msg;
    private boolean success;

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
