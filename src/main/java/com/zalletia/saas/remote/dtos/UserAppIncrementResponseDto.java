/*
 * Pairs a repeatsign int with a list of UserAppResponseDto entries; they default to 0 and null
 * respectively, and serialVersionUID is fixed at 1.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class UserAppIncrementResponseDto  implements Serializable{
	private static final long serialVersionUID = 1L;
	private int repeatsign;
	private List<UserAppResponseDto> apps;
	
	
	public int getRepeatsign() {
		return repeatsign;
	}
	public void setRepeatsign(int repeatsign) {
		this.repeatsign = repeatsign;
	}
	public List<UserAppResponseDto> getApps() {
		return apps;
	}
	public void setApps(List<UserAppResponseDto> apps) {
		this.apps = apps;
	}
	
	
}
