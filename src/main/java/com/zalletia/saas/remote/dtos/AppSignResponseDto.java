/*
 * Holds a list of Appsign entries, shared by reference and null until set.
 */
package com.zalletia.saas.remote.dtos;

import java.util.List;

public class AppSignResponseDto {
    private List<Appsign> appsigns ;

	public List<Appsign> getAppsigns() {
		return appsigns;
	}

	public void setAppsigns(List<Appsign> appsigns) {
		this.appsigns = appsigns;
	}    
}
