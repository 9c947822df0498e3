/*
 * Reply holding a single result flag that is read through isResult; nothing in this class sets it.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST account/modifyissms.
 */
public class SmsModifyResponseDto implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
