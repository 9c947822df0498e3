/*
 * Reply of group/update holding only a result flag, which is read through getResult rather than
 * isResult.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST group/update.
 */
public class UpdateGroupResponseDto implements Serializable {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
