/*
 * Mutable record of failed password attempts for a username, with a count and modified and created
 * dates.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.Date;

/**
 * Item of PasswordErrorTimeResponseDto.passwordErrorTimeDto.
 */
public class PasswordErrorTimeDto implements Serializable {
    private int errortime;
    /**
     * Holds the Date reference as given; the setter stores it without copying.
     */
    private Date modified;
    private String username;
    /**
     * Has a setter but no getter, unlike the other three fields.
     */
    private Date created;

    public int getErrortime() {
        return errortime;
    }

    public void setErrortime(int errortime) {
        this.errortime = errortime;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
