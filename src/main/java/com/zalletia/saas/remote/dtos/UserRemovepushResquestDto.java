/*
 * Matches UserRegisterpushResquestDto field for field (userid, clienttype and pushkey) with
 * serialVersionUID 1; the int fields read 0 and pushkey reads null until set.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class UserRemovepushResquestDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private int userid;
	private int clienttype;
	private String pushkey;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getClienttype() {
		return clienttype;
	}

	public void setClienttype(int clienttype) {
		this.clienttype = clienttype;
	}

	public String getPushkey() {
		return pushkey;
	}

	public void setPushkey(String pushkey) {
		this.pushkey = pushkey;
	}

}
