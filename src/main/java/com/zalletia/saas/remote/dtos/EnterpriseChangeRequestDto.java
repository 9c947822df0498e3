/*
 * Carries the old and new administrator account ids for an enterprise administrator change
 * request.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class EnterpriseChangeRequestDto implements Serializable {

	/**
	 * Fixed at 1 so serialized forms stay compatible; both id fields default to 0.
	 */
	private static final long serialVersionUID = 1L;
	private int oldloginuserid ; // 原企业管理员账号id
    private int newloginuserid ; // 新管理员账号id
	public int getOldloginuserid() {
		return oldloginuserid;
	}
	public void setOldloginuserid(int oldloginuserid) {
		this.oldloginuserid = oldloginuserid;
	}
	public int getNewloginuserid() {
		return newloginuserid;
	}
	public void setNewloginuserid(int newloginuserid) {
		this.newloginuserid = newloginuserid;
	}
    
}
