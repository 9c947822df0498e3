/*
 * Describes one business package on an order: its name, code, start and end dates, an ApplyId, an
 * OptType code and a list of OrderDetailParameterDto entries, all set and read through plain
 * accessors.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrderBusinessPackageDto implements Serializable{
    /**
     * The fields start with capitals, but the accessors follow bean naming, so bean introspection
     * sees properties such as businessPackageName rather than BusinessPackageName.
     */
    private String BusinessPackageName;
    /**
     * Date objects are mutable and are stored and returned by reference, so changing a returned
     * Date also changes this object.
     */
    private Date   BusinessPackageStartTime;
    private Date   BusinessPackageEndTime;
    private int    ApplyId;
    private int    OptType;
    private List<OrderDetailParameterDto> Parameters;
    private String BusinessPackageCode;
    
    
    
	public String getBusinessPackageName() {
		return BusinessPackageName;
	}
	public void setBusinessPackageName(String businessPackageName) {
		BusinessPackageName = businessPackageName;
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
	public int getApplyId() {
		return ApplyId;
	}
	public void setApplyId(int applyId) {
		ApplyId = applyId;
	}
	public int getOptType() {
		return OptType;
	}
	public void setOptType(int optType) {
		OptType = optType;
	}
	public List<OrderDetailParameterDto> getParameters() {
		return Parameters;
	}
	public void setParameters(List<OrderDetailParameterDto> parameters) {
		Parameters = parameters;
	}
	public String getBusinessPackageCode() {
		return BusinessPackageCode;
	}
	public void setBusinessPackageCode(String businessPackageCode) {
		BusinessPackageCode = businessPackageCode;
	}
}
