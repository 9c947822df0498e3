package com.zalletia.saas.view;

import java.io.Serializable;

/**
 * 成员(选人、授权列表的一行)
 * Serializable because the member pickers hand the chosen list back in an intent.
 */
public class MemberModel implements Serializable {
	/**
	 * A fixed serialVersionUID lets instances written with an older field layout still be read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private int userid;
	/** 应用授权记录id, only set on the authorisation screens */
	private int userAppInstallid;
	private String name;
	private String img;
	/** 职位, or the mobile number where the screen shows that instead */
	private String position;
	private String sortLetters;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUserAppInstallid() {
		return userAppInstallid;
	}

	public void setUserAppInstallid(int userAppInstallid) {
		this.userAppInstallid = userAppInstallid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
