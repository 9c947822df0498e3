/*
 * Carries a list of app increments plus an int flag, repeatsign, in a serializable response
 * object.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class AppIncrementResponseDto implements Serializable {
	/**
	 * Keeping this fixed at 1 keeps serialized forms compatible across changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private List<AppIncrementDto> apps ;
    /**
     * An int that reads 0 until set.
     */
    private int repeatsign ;
	public List<AppIncrementDto> getApps() {
		return apps;
	}
	public void setApps(List<AppIncrementDto> apps) {
		this.apps = apps;
	}
	public int getRepeatsign() {
		return repeatsign;
	}
	public void setRepeatsign(int repeatsign) {
		this.repeatsign = repeatsign;
	}
    
    
}
