/*
 * Identifies a business package by numeric id, with its start and end times, for use in other
 * requests such as an app-off request.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.Date;

public class BusinessPackageDto implements Serializable {
    /**
     * Primitive int, so an unset id reads as 0 rather than null.
     */
    private int BusinessPackageId;
    /**
     * Both dates are mutable and shared with callers.
     */
    private Date BusinessPackageStartTime;
    private Date BusinessPackageEndTime;

	public int getBusinessPackageId() {
		return BusinessPackageId;
	}

	public void setBusinessPackageId(int businessPackageId) {
		BusinessPackageId = businessPackageId;
	}

	public Date getBusinessPackageStartTime() {
		return BusinessPackageStartTime;
	}

	public void setBusinessPackageStartTime(Date businessPackageStartTime) {
		BusinessPackageStartTime = businessPackageStartTime;
	}

	public Date getBusinessPackageEndTime() {
		return BusinessPackageEndTime;
	}

	public void setBusinessPackageEndTime(Date businessPackageEndTime) {
		BusinessPackageEndTime = businessPackageEndTime;
	}    
    
}
