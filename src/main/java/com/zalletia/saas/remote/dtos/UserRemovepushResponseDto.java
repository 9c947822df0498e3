/*
 * Reply of user/removepush holding only a result flag, which is read through isResult.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/removepush.
 */
public class UserRemovepushResponseDto implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
