/*
 * One user entry of an app install list, holding the user id, username, position, a large head
 * image string and an install record id. All of them are read-only through getters.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of UserAppInstallResponseDto.users.
 */
public class UserAppInstallDto implements Serializable {
    private String bigheadimg;
    private String position;
    private int userAppInstallId;
    private int userid;
    private String username;

    public String getBigheadimg() {
        return bigheadimg;
    }

    public String getPosition() {
        return position;
    }

    public int getUserAppInstallId() {
        return userAppInstallId;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
