/*
 * Login reply shared by the password and mobile logins; users is an array that is null, not empty,
 * when absent, and getUsers hands back that array itself.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST account/login, POST account/mobilelogin.
 */
public class LoginMobileResponseDto implements Serializable {
    private String error;
    private UserDto[] users;
    private boolean success;

    public String getError() {
        return error;
    }

    public UserDto[] getUsers() {
        return users;
    }

    public boolean isSuccess() {
        return success;
    }
}
