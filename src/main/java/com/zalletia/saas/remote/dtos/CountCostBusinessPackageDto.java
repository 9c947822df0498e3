/*
 * Gives a business package id with its list of cost parameters, used to build a cost-counting
 * request.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class CountCostBusinessPackageDto implements Serializable {
    private int  bpid;
    /**
     * Null until set; the list is shared with callers.
     */
    private List<CountCostParameterDto> attrs;

	public int getBpid() {
		return bpid;
	}

	public void setBpid(int bpid) {
		this.bpid = bpid;
	}

	public List<CountCostParameterDto> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<CountCostParameterDto> attrs) {
		this.attrs = attrs;
	}    
}
