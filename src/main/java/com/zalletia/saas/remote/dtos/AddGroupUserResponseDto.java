/*
 * Reply holding only a result flag, read through getResult rather than an is-prefixed getter.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST group/adduser.
 */
public class AddGroupUserResponseDto implements Serializable {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
