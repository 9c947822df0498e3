/*
 * Wraps a list of EnterpriseApplyDto entries, each one application summary, shared by reference.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class EnterpriseApplyResponseDto implements Serializable {
    private List<EnterpriseApplyDto> applys;

	public List<EnterpriseApplyDto> getApplys() {
		return applys;
	}

	public void setApplys(List<EnterpriseApplyDto> applys) {
		this.applys = applys;
	}    
    
}
