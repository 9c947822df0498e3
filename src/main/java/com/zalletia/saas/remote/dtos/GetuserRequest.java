/*
 * Bundles an access token, an expandkeys string and a numeric user id into one mutable request
 * object that is filled through its setters.
 */
package com.zalletia.saas.remote.dtos;

public class GetuserRequest {
    private String access_token;
    private String expandkeys;
    /**
     * The user id is a primitive int, so an unset user id reads as 0, not null.
     */
    private int userid;
    public String getAccess_token() {
        return access_token;
    }
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
    public String getExpandkeys() {
        return expandkeys;
    }
    public void setExpandkeys(String expandkeys) {
        this.expandkeys = expandkeys;
    }
    public int getUserid() {
        return userid;
    }
    public void setUserid(int userid) {
        this.userid = userid;
    }

}
