/*
 * Summarises one enterprise app application for listing. It carries the application id and order
 * number, the app id, name and license, and type, status and payment codes. It also holds cost,
 * product code, creation time, icon, introduction and batch number. It overlaps with
 * AppOrderDetailResponseDto, but it adds AppId and EcPrdCode and has no tip, item or package
 * lists. Every accessor stores or returns the field directly, with no validation.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class EnterpriseApplyDto implements Serializable {
    /**
     * Primitive int, so an unset application id reads as 0.
     */
    private  int   ApplyId;
    private String ApplyOrderNo;  //申请单号
    private  int   AppId;
    private  String AppName;
    private  int   License;       // 企业应用证书号
    /**
     * Type code kept as a plain int; this class attaches no meaning to its values.
     */
    private  int    ApplyType;
	private  int    ApplyStatus;  //订单状态 1-带审核； 2-待支付； 3-待生效 ； 4-已生效；5-已退订；6-试用
	private  int    PayStatus;       //支付状态：0-无需支付 1-待支付； 2-已支付
    /**
     * BigDecimal holds exact amounts; use compareTo to test equality, since equals separates 2.0
     * from 2.00.
     */
    private  BigDecimal   Cost;            //应按金额
    private String EcPrdCode;      //企业应用产品编码
    /**
     * Mutable Date returned without a copy, so changes through the getter alter this object.
     */
    private Date  Created;             //申请时间
    /**
     * Text fields such as the icon, introduction and batch number stay null until set.
     */
    private String   Icon;            //应用图标HMOS
    private String   Introduction;    //应用简介
	private String   OrderBatchNo;    //订单批次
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
	public int getAppId() {
		return AppId;
	}
	public void setAppId(int appId) {
		AppId = appId;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public int getLicense() {
		return License;
	}
	public void setLicense(int license) {
		License = license;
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
	public BigDecimal getCost() {
		return Cost;
	}
	public void setCost(BigDecimal cost) {
		Cost = cost;
	}
	public String getEcPrdCode() {
		return EcPrdCode;
	}
	public void setEcPrdCode(String ecPrdCode) {
		EcPrdCode = ecPrdCode;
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
