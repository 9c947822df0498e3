/*
 * Holds a status code, an authentication count and a list of AppOrderApplyDto entries for an
 * enterprise's app install detail.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class EnterpriseAppInstallDetailResponseDto implements Serializable {
    private int   status;               // 如果为0不显示认证按钮，否则显示
    /**
     * An int count that reads 0 when unset.
     */
    private int   AuthNum;              // 认证个数
	public List<AppOrderApplyDto> getApplys() {
		return Applys;
	}
	public void setApplys(List<AppOrderApplyDto> applys) {
		Applys = applys;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAuthNum() {
		return AuthNum;
	}
	public void setAuthNum(int authNum) {
		AuthNum = authNum;
	}
	
	/**
	 * Declared after the accessors; Java resolves fields regardless of their position in the
	 * class.
	 */
	private List<AppOrderApplyDto> Applys;
	
}
