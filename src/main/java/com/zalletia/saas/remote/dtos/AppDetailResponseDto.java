/*
 * Serializable holder for one list of app details, returned by reference and null until set.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class AppDetailResponseDto implements Serializable {
    private List<AppDetailDto> apps;

	public List<AppDetailDto> getApps() {
		return apps;
	}

	public void setApps(List<AppDetailDto> apps) {
		this.apps = apps;
	}
    
}
