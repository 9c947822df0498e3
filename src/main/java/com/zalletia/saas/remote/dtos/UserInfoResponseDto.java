/*
 * Profile details reply holding email, mobile, position, alias and username strings, plus a list
 * of extra key/value attributes as UserInfoExpandKeyResponseDto entries. Everything is read-only,
 * and the extra list is returned as held, without a copy or a null guard.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET user/info.
 */
public class UserInfoResponseDto implements Serializable {
    private String email;
    private List<UserInfoExpandKeyResponseDto> expandkeys;
    private String mobile;
    private String position;
    private String useralias;
    private String username;

    public String getEmail() {
        return email;
    }

    public List<UserInfoExpandKeyResponseDto> getExpandkeys() {
        return expandkeys;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPosition() {
        return position;
    }

    public String getUseralias() {
        return useralias;
    }

    public String getUsername() {
        return username;
    }
}
