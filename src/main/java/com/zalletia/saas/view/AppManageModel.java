/*
 * Serializable holder for one installed app's display and management data: image, name,
 * description, its operate entries and business package entries, install id, app id and product
 * code. Every field is a plain get/set pair with no validation, so the lists are stored and
 * returned by reference and stay null until set.
 */
package com.zalletia.saas.view;

import com.zalletia.saas.remote.dtos.EnterpriseAppOperateResponseDto;
import com.zalletia.saas.remote.dtos.EnterpriseBusinessPackageResponseDto;

import java.io.Serializable;
import java.util.List;

public class AppManageModel implements Serializable {

	/**
	 * Fixed at 1L, so stream compatibility checks use this value instead of one the runtime
	 * computes from the class's shape.
	 */
	private static final long serialVersionUID = 1L;
	private String img;
	private String name;
	private String desc;
	private List<EnterpriseAppOperateResponseDto> operates;
	private int enterpriseAppInstallId;
	private List<EnterpriseBusinessPackageResponseDto> ebps;
	private int appid;
	private String ecprdcode;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<EnterpriseAppOperateResponseDto> getOperates() {
		return operates;
	}

	public void setOperates(List<EnterpriseAppOperateResponseDto> operates) {
		this.operates = operates;
	}

	public int getEnterpriseAppInstallId() {
		return enterpriseAppInstallId;
	}

	public void setEnterpriseAppInstallId(int enterpriseAppInstallId) {
		this.enterpriseAppInstallId = enterpriseAppInstallId;
	}

	public List<EnterpriseBusinessPackageResponseDto> getEbps() {
		return ebps;
	}

	public void setEbps(List<EnterpriseBusinessPackageResponseDto> ebps) {
		this.ebps = ebps;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getEcprdcode() {
		return ecprdcode;
	}

	public void setEcprdcode(String ecprdcode) {
		this.ecprdcode = ecprdcode;
	}

}
