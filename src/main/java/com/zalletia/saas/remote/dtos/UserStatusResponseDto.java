/*
 * Reply of user/getstatus holding a single int status, which is read-only through getStatus.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/getstatus.
 */
public class UserStatusResponseDto implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }
}
