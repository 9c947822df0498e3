/*
 * Reply with a code and a responseMessage, both strings and both null when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST mms/send.
 */
public class MmsBaseResponseDto implements Serializable {
    private String code;
    private String responseMessage;

    public String getCode() {
        return code;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
