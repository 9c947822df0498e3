/*
 * Holds a list of App2 entries with a show flag and a banner string, stored and returned as given.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class EduworkResponseDto implements Serializable {

	private List<App2> apps;
	/**
	 * Primitive boolean, so it reads false until set; its getter is named isShow.
	 */
	private boolean IsShow;
	private String  AppBanner;

	public List<App2> getApps() {
		return apps;
	}

	public void setApps(List<App2> apps) {
		this.apps = apps;
	}

	public boolean isShow() {
		return IsShow;
	}

	public void setIsShow(boolean isShow) {
		IsShow = isShow;
	}

	public String getAppBanner() {
		return AppBanner;
	}

	public void setAppBanner(String appBanner) {
		AppBanner = appBanner;
	}

	
}
