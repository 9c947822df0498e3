/*
 * Serializable row model for one boss order as consumed by AppCancelAdapter: the order id, the
 * cancel flag that hides the cancel button when false and fills the request's refund-period field,
 * display strings for the nested package list, and the package DTOs sent when cancelling.
 */
package com.zalletia.saas.view;

import com.zalletia.saas.remote.dtos.BusinessPackageDto;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no serialVersionUID, so the runtime derives one from the class's shape.
 */
public class BossOrderModel implements Serializable {
	private String bossOrderId;
	private boolean IsCancel;
	private List<String> listpackagedetail;
	private List<BusinessPackageDto> businessPackages;

	public String getBossOrderId() {
		return bossOrderId;
	}

	public void setBossOrderId(String bossOrderId) {
		this.bossOrderId = bossOrderId;
	}

	public List<String> getListpackagedetail() {
		return listpackagedetail;
	}

	public void setListpackagedetail(List<String> listpackagedetail) {
		this.listpackagedetail = listpackagedetail;
	}

	public boolean isIsCancel() {
		return IsCancel;
	}

	public void setIsCancel(boolean isCancel) {
		IsCancel = isCancel;
	}

	public List<BusinessPackageDto> getBusinessPackages() {
		return businessPackages;
	}

	public void setBusinessPackages(List<BusinessPackageDto> businessPackages) {
		this.businessPackages = businessPackages;
	}

}
