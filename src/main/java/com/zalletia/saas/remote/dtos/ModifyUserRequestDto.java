/*
 * Body that updates a user's email, name and position, each readable back through a getter; the
 * user id is write-only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST user/modifyuser.
 */
public class ModifyUserRequestDto implements Serializable {
    private String email;
    private String name;
    private String position;
    private int userid;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Stores into the field userid despite the camelCase parameter; no getter reads it back.
     */
    public void setUserId(int userId) {
        userid = userId;
    }
}
