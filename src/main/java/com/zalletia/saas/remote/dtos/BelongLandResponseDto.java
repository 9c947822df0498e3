/*
 * Serializable wrapper for a list of BelongLandDto entries, returned by reference and null until
 * set.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class BelongLandResponseDto implements Serializable {
    private List<BelongLandDto> list;

	public List<BelongLandDto> getList() {
		return list;
	}

	public void setList(List<BelongLandDto> list) {
		this.list = list;
	}
    
}
