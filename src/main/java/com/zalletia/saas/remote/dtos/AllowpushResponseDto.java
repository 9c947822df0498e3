/*
 * Reply with two separate flags, success and allowpush, each read through its own getter.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST PublicSubscription/allowpush.
 */
public class AllowpushResponseDto implements Serializable {
    private boolean allowpush;
    private boolean success;

    public boolean isAllowpush() {
        return allowpush;
    }

    public boolean isSuccess() {
        return success;
    }
}
