/*
 * Serializable result holder with a success flag, a numeric resultcode, an error string, an
 * applyid, and the topay and paymodel fields; with serialVersionUID pinned to 1, adding fields
 * keeps older streams readable.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class MemberAuthResponseDto implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Primitive fields default to false or 0, so a response that was never filled in reads as
	 * unsuccessful with resultcode 0 and applyid 0.
	 */
	private boolean success;
	private int resultcode;
	private String error;
	private int applyid;
	private boolean topay;
	private int paymodel;
	
	public int getPaymodel() {
		return paymodel;
	}
	public void setPaymodel(int paymodel) {
		this.paymodel = paymodel;
	}
	public boolean isTopay() {
		return topay;
	}
	public void setTopay(boolean topay) {
		this.topay = topay;
	}

	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getResultcode() {
		return resultcode;
	}
	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public int getApplyid() {
		return applyid;
	}
	public void setApplyid(int applyid) {
		this.applyid = applyid;
	}

}
