/*
 * Reply of the department update, holding a result flag and an errmsg string; both are read-only
 * and there are no setters.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST department/update.
 */
public class UpdateDepartmentResponseDto implements Serializable {
    private String errmsg;
    private boolean result;

    public String getErrmsg() {
        return errmsg;
    }

    public boolean isResult() {
        return result;
    }
}
