/*
 * Reply with a result flag and an errmsg text, read through getters only; neither field is set in
 * this class.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST app/addcomment.
 */
public class AddCommentResponseDto implements Serializable {
    private String errmsg;
    private boolean result;

    public String getErrmsg() {
        return errmsg;
    }

    public boolean isResult() {
        return result;
    }
}
