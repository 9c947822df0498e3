/*
 * Pairs a business package id with its order parameters for order creation, sharing the attribute
 * list by reference.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class CreateOrderBusinessPackageDto implements Serializable {
     private int bpid;
     private List<CreateApplyOrderParameterDto> attrs;

	public int getBpid() {
		return bpid;
	}

	public void setBpid(int bpid) {
		this.bpid = bpid;
	}

	public List<CreateApplyOrderParameterDto> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<CreateApplyOrderParameterDto> attrs) {
		this.attrs = attrs;
	}     
     
}
