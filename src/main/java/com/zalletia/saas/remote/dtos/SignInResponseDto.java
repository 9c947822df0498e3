/*
 * Reports one sign-in attempt: an IdSignInResult flag, the sign-in time, an error message, a Sort
 * value, and minute counts for late, leaving early and normal time.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.Date;

public class SignInResponseDto implements Serializable{
	
	/**
	 * The capitalized fields are exposed through bean accessors as idSignInResult, signInDateTime
	 * and so on, and isIdSignInResult serves as the boolean getter.
	 */
	private boolean IdSignInResult;
	private Date SignInDateTime;//当前时间
	
    private String ErrMsg;
    private int  Sort;
    /**
     * The minute counts are ints and read 0 when unset.
     */
    private int     Late;//迟到分钟数
    private int     LeaveEarly;//早退分钟数
    private int      Normal;//正常分钟
   
   
public boolean isIdSignInResult() {
		return IdSignInResult;
	}
	public void setIdSignInResult(boolean idSignInResult) {
		IdSignInResult = idSignInResult;
	}
public Date getSignInDateTime() {
		return SignInDateTime;
	}
	public void setSignInDateTime(Date signInDateTime) {
		SignInDateTime = signInDateTime;
	}
	public String getErrMsg() {
		return ErrMsg;
	}
	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	public int getSort() {
		return Sort;
	}
	public void setSort(int sort) {
		Sort = sort;
	}
	public int getLate() {
		return Late;
	}
	public void setLate(int late) {
		Late = late;
	}
	public int getLeaveEarly() {
		return LeaveEarly;
	}
	public void setLeaveEarly(int leaveEarly) {
		LeaveEarly = leaveEarly;
	}
	public int getNormal() {
		return Normal;
	}
	public void setNormal(int normal) {
		Normal = normal;
	}

	


  
}
