/*
 * Holds one tag: its tid, tname, an orderNumber, an isShowOnStore int and a lastupdatetime kept as
 * a String, with serialVersionUID pinned to 1.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class TagResponseDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String lastupdatetime;
	private int tid;
	private String tname;
	private int orderNumber;
	/**
	 * This is an int, not a boolean, so any int value can be stored; it reads 0 when unset.
	 */
	private int isShowOnStore;
	
	public String getLastupdatetime() {
		return lastupdatetime;
	}
	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public int getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}
	public int getIsShowOnStore() {
		return isShowOnStore;
	}
	public void setIsShowOnStore(int isShowOnStore) {
		this.isShowOnStore = isShowOnStore;
	}
}
