/*
 * Carries a userid, a clienttype code and a pushkey string as one serializable request; the two
 * ints default to 0 and the pushkey defaults to null.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class OffLineMessageRequestDto implements Serializable{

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
