package com.zalletia.saas.view;

import java.io.Serializable;

/**
 * 通讯录成员(联系人列表的一行)
 * Serializable because screens pass lists of it in intents and keep them in preferences.
 */
public class SortModel implements Serializable {
	/**
	 * A fixed serialVersionUID lets lists kept in preferences be read back after a field is added.
	 */
	private static final long serialVersionUID = 1L;
	private int userid;
	private String name;
	/** 头像地址 */
	private String img;
	/**
	 * A second picture field, kept apart from img: the mail screen fills and reads this one.
	 */
	private String image;
	private String job;
	private String mobile;
	private String email;
	private boolean isadmin;
	private String departmentname;
	/** 拼音首字母(A-Z, 其他为#) */
	private String sortLetters;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(boolean isadmin) {
		this.isadmin = isadmin;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
