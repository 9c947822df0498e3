/*
 * Holds apps as an array; the getter and setter share the same array.
 */
package com.zalletia.saas.remote.dtos;

public class AppStoreGetAllResponseDto {
    //应用前端排序成分类
    private AppDto[] apps;

	public AppDto[] getApps() {
		return apps;
	}

	public void setApps(AppDto[] apps) {
		this.apps = apps;
	}    
    
}
