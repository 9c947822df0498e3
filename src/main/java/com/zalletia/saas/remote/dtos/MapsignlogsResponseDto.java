/*
 * Carries two day counts, normalday and exceptionalday, beside a list of Daylog entries; the
 * counts are stored apart from the list and are not worked out from it here.
 */
package com.zalletia.saas.remote.dtos;

import java.util.List;

public class MapsignlogsResponseDto {
	/**
	 * Both counts are primitive ints and read 0 when never set.
	 */
	private int normalday;
	private int exceptionalday;
	private List<Daylog> daylogs;
	
	public int getNormalday() {
		return normalday;
	}
	public void setNormalday(int normalday) {
		this.normalday = normalday;
	}
	public int getExceptionalday() {
		return exceptionalday;
	}
	public void setExceptionalday(int exceptionalday) {
		this.exceptionalday = exceptionalday;
	}
	public List<Daylog> getDaylogs() {
		return daylogs;
	}
	public void setDaylogs(List<Daylog> daylogs) {
		this.daylogs = daylogs;
	}
	
	
}
