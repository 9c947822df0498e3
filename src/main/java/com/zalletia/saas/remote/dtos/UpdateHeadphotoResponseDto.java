/*
 * Shared reply for both the head photo update and the app image update, holding a result flag and
 * an errmsg string, both read-only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/modifyappimage, POST user/modifyheadphoto.
 */
public class UpdateHeadphotoResponseDto implements Serializable {
    private String errmsg;
    private boolean result;

    public String getErrmsg() {
        return errmsg;
    }

    public boolean isResult() {
        return result;
    }
}
