/*
 * Reply whose result is a boxed Boolean, null when absent, so check it before unboxing.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST message/send.
 */
public class SendMessageResponseDto implements Serializable {
    private Boolean result;

    public Boolean getResult() {
        return result;
    }
}
