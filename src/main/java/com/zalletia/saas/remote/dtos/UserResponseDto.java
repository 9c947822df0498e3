/*
 * One entry of the incremental user list, holding contact fields, an admin flag, an int status, an
 * alias, a head image string and department data. Both departments and departmentnames are single
 * Strings, so any grouping of several departments is left for the caller to interpret.
 * lastupdatetime is likewise an unparsed String.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of UserIncrementResponseDto.users.
 */
public class UserResponseDto implements Serializable {
    private String bigHeadImg;
    private String departmentnames;
    private String departments;
    private String email;
    private boolean isadmin;
    private String lastupdatetime;
    private String mobile;
    private String position;
    private int status;
    private String useralias;
    private int userid;
    private String username;

    public String getBigHeadImg() {
        return bigHeadImg;
    }

    public String getDepartmentnames() {
        return departmentnames;
    }

    public String getDepartments() {
        return departments;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Read as getIsadmin, the same naming that UserDto uses for its own admin flag.
     */
    public boolean getIsadmin() {
        return isadmin;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public String getUseralias() {
        return useralias;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
