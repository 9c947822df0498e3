/*
 * Request to take an app off for an enterprise. It names the app, enterprise and user by int id,
 * carries two text codes and a refund-period flag, and lists business packages by id and date
 * range. Values are passed through unchanged, and references are shared with callers.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class EnterpriseAppOffRequestDto implements Serializable {
	/**
	 * The three ids are primitive ints, so any unset id reads as 0.
	 */
	private int AppId;
	private int EnterpriseId;
	private int UserId;
	private String EcPrdCode;
	private String BossOrderID;
	/**
	 * Boolean field whose name begins with Is, giving the getter name isIsRefundPeriod.
	 */
	private boolean IsRefundPeriod;
	/**
	 * Each BusinessPackageDto carries only an id plus start and end dates.
	 */
	private List<BusinessPackageDto> BusinessPackages;

	public int getAppId() {
		return AppId;
	}

	public void setAppId(int appId) {
		AppId = appId;
	}

	public int getEnterpriseId() {
		return EnterpriseId;
	}

	public void setEnterpriseId(int enterpriseId) {
		EnterpriseId = enterpriseId;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getEcPrdCode() {
		return EcPrdCode;
	}

	public void setEcPrdCode(String ecPrdCode) {
		EcPrdCode = ecPrdCode;
	}

	public String getBossOrderID() {
		return BossOrderID;
	}

	public void setBossOrderID(String bossOrderID) {
		BossOrderID = bossOrderID;
	}

	public boolean isIsRefundPeriod() {
		return IsRefundPeriod;
	}

	public void setIsRefundPeriod(boolean isRefundPeriod) {
		IsRefundPeriod = isRefundPeriod;
	}

	public List<BusinessPackageDto> getBusinessPackages() {
		return BusinessPackages;
	}

	public void setBusinessPackages(List<BusinessPackageDto> businessPackages) {
		BusinessPackages = businessPackages;
	}
	
	
}
