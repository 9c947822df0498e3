/*
 * Reports the result of a version check for one app. It says whether a newer version exists, and
 * gives a replace value, a download URL, a message, a replace type code and the app id. Fields are
 * stored and returned as given.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class ClientVersionDto implements Serializable {
    private boolean ishasnew ; 	  // 应用是否有新版本
    /**
     * Held as a String rather than a boolean, so callers compare text instead of testing a flag.
     */
    private String  replace ;     // 是否静默替换
    private String  downloadurl ;
    private String  message ;
    /**
     * A separate int code next to replace, 0 when unset.
     */
    private int     replacetype ;
    /**
     * Ties this result to an app id; it reads 0 if never set.
     */
    private int     appid ;
	public boolean isIshasnew() {
		return ishasnew;
	}
	public void setIshasnew(boolean ishasnew) {
		this.ishasnew = ishasnew;
	}
	public String getReplace() {
		return replace;
	}
	public void setReplace(String replace) {
		this.replace = replace;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getReplacetype() {
		return replacetype;
	}
	public void setReplacetype(int replacetype) {
		this.replacetype = replacetype;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	
	
}
