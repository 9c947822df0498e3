/*
 * Describes one app order application: its id, type, status and creation time, the business
 * packages and items it covers, and a string parameter map. It only stores values, and every
 * getter returns the stored reference, so lists, the map and the date are shared with callers.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppOrderApplyDto implements Serializable {
    /**
     * Primitive int, so an application that was never given an id reads as 0.
     */
    private int   ApplyId;
    private int   ApplyType;   //申请类型
    private int   ApplyStatus; //申请结果
    /**
     * Date is mutable and is returned without a copy, so changing it through the getter changes
     * this object too.
     */
    private Date            Created;        //申请时间
    private List<ApplyBusinessPackageDto> BusinessPackages;
    private List<ApplyItemDto>            Items;
    /**
     * Declared as HashMap rather than Map, so the setter accepts only a HashMap or a subclass of
     * it.
     */
    private HashMap<String, String>       Parameters;        //申请关联的参数列表

    public int getApplyType() {
        return ApplyType;
    }

    public void setApplyType(int applyType) {
        ApplyType = applyType;
    }

    public int getApplyStatus() {
        return ApplyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        ApplyStatus = applyStatus;
    }

    public Date getCreated() {
        return Created;
    }

    public void setCreated(Date created) {
        Created = created;
    }

    public List<ApplyBusinessPackageDto> getBusinessPackages() {
        return BusinessPackages;
    }

    public void setBusinessPackages(List<ApplyBusinessPackageDto> businessPackages) {
        BusinessPackages = businessPackages;
    }

    public List<ApplyItemDto> getItems() {
        return Items;
    }

    public void setItems(List<ApplyItemDto> items) {
        Items = items;
    }

    public HashMap<String, String> getParameters() {
        return Parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        Parameters = parameters;
    }

	/**
	 * Sits after the other accessors but works on the same ApplyId field declared at the top.
	 */
	public int getApplyId() {
		return ApplyId;
	}

	public void setApplyId(int applyId) {
		ApplyId = applyId;
	}    
    
}
