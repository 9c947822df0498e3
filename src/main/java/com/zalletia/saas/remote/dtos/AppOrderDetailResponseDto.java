/*
 * Gives the full detail of one app order application, for display or for later handling. It holds
 * the order number, app name, license, type and status codes, payment state, cost and tip, then
 * the items and business packages. Display text such as icon, introduction and batch number is
 * also included. Each field is only stored and returned, without checks, copies or defaults beyond
 * Java's: 0 for ints, null for objects.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class AppOrderDetailResponseDto implements Serializable {
    /**
     * Numeric id of the application, distinct from the text order number in ApplyOrderNo.
     */
    private int ApplyId;
    private String ApplyOrderNo;  //申请单号
    private String AppName;
    /**
     * Stored as a plain int, so a missing license reads as 0 and cannot be told apart from a real
     * 0.
     */
    private int    License;
	private int    ApplyType;
    private int    ApplyStatus;     //订单状态 1-带审核； 2-待支付； 3-待生效 ； 4-已生效；5-已退订；6-试用
    private int    PayStatus;       //支付状态：0-无需支付 1-待支付； 2-已支付
    private BigDecimal    Cost;            //应按金额
    private String  Tip;            //提示信息
    /**
     * Mutable Date shared with callers through the getter and setter.
     */
    private Date    Created;
    private List<ApplyItemDto>             Items;
    /**
     * Uses OrderBusinessPackageDto, not the ApplyBusinessPackageDto used by AppOrderApplyDto, so
     * the two package lists cannot be swapped directly.
     */
    private List<OrderBusinessPackageDto> BusinessPackages;
    
    
    /**
     * Null until set, like the introduction and batch number below.
     */
    private String     Icon;            //应用图标HMOS
    private String     Introduction;    //应用简介
	private String     OrderBatchNo;    //订单批次

    public int getApplyId() {
        return ApplyId;
    }

    public void setApplyId(int applyId) {
        ApplyId = applyId;
    }

    public String getApplyOrderNo() {
        return ApplyOrderNo;
    }

    public void setApplyOrderNo(String applyOrderNo) {
        ApplyOrderNo = applyOrderNo;
    }

    public int getLicense() {
        return License;
    }

    public void setLicense(int license) {
        License = license;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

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

    public int getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(int payStatus) {
        PayStatus = payStatus;
    }

    /**
     * BigDecimal keeps exact decimal amounts; compare costs with compareTo, since equals treats
     * 1.0 and 1.00 as different.
     */
    public BigDecimal getCost() {
        return Cost;
    }

    public void setCost(BigDecimal cost) {
        Cost = cost;
    }


    public List<ApplyItemDto> getItems() {
        return Items;
    }

    public void setItems(List<ApplyItemDto> items) {
        Items = items;
    }

    public String getTip() {
        return Tip;
    }

    public void setTip(String tip) {
        Tip = tip;
    }

    public List<OrderBusinessPackageDto> getBusinessPackages() {
        return BusinessPackages;
    }

    public void setBusinessPackages(List<OrderBusinessPackageDto> businessPackages) {
        BusinessPackages = businessPackages;
    }

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getOrderBatchNo() {
		return OrderBatchNo;
	}

	public void setOrderBatchNo(String orderBatchNo) {
		OrderBatchNo = orderBatchNo;
	}        
    
}
