/*
 * Account record for a user, holding enterprise id and name, login type, role, two admin flags, an
 * SMS flag, a token, a status and profile fields. Most fields are read-only. Only img, isSMS,
 * logintype, name, position, username and userstatus have setters, so these are the values local
 * code can change once the object exists.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * A user account from login (LoginMobileResponseDto.users); the signed-in one is kept in preferences as
 * "CurrentUser" (SaaSApplication.getCurrent).
 */
public class UserDto implements Serializable {
    /**
     * Kept as an unparsed String; nothing here interprets it as a time.
     */
    private String effecttime;
    private int eid;
    private String ename;
    private String img;
    /**
     * An int flag rather than a boolean, the same type that SmsModifyRequest sends for it.
     */
    private int isSMS;
    private boolean isadmin;
    private int logintype;
    private String name;
    private String position;
    private int role;
    private String token;
    private int userid;
    private String username;
    private boolean linkadmin;
    private int isFirstLogin;
    /**
     * Can be written through setUserstatus, but this class has no getter for it.
     */
    private int userstatus;

    public String getEffecttime() {
        return effecttime;
    }

    public int getEid() {
        return eid;
    }

    public String getEname() {
        return ename;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getIsSMS() {
        return isSMS;
    }

    public void setIsSMS(int isSMS) {
        this.isSMS = isSMS;
    }

    /**
     * Boolean getter named getIsadmin rather than following the is-prefix form.
     */
    public boolean getIsadmin() {
        return isadmin;
    }

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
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

    public int getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getIsFirstLogin() {
        return isFirstLogin;
    }

    public void setUserstatus(int userstatus) {
        this.userstatus = userstatus;
    }

    /**
     * Reader for linkadmin; its lower-case islinkadmin name differs from the getIsadmin pattern
     * used for the other admin flag.
     */
    public boolean islinkadmin() {
        return linkadmin;
    }
}
