/*
 * Reply whose result flag reads false when absent.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST group/removeuser.
 */
public class RemoveUserGroupResponseDto implements Serializable {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
