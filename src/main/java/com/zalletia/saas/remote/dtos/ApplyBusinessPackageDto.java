/*
 * Describes one business package within an app application. It holds the owning application id,
 * the package name, an operation code, start and end times, a string parameter map and a type
 * string. Values pass through getters and setters unchanged, and references are shared rather than
 * copied.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ApplyBusinessPackageDto implements Serializable {
    /**
     * Id of this package entry itself, separate from ApplyId, which links it to its application.
     */
    private int    Id;
    private int    ApplyId;                         //应用申请信息id
    private String BusinessPackageName;               //业务包名称
    private int    OptType;                         //业务包操作类型 1- 订购 2-退订
    /**
     * The setters store whatever dates they receive, including null, without comparing start and
     * end.
     */
    private Date   BusinessPackageStartTime;        //生效时间
    private Date   BusinessPackageEndTime;          //失效时间
    /**
     * Concrete HashMap type, so only a HashMap or a subclass of it can be set.
     */
    private HashMap<String, String> Parameters;
    /**
     * A String, unlike the int OptType, and its accessors use the lowercase name type.
     */
    private String type;
    
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getApplyId() {
		return ApplyId;
	}
	public void setApplyId(int applyId) {
		ApplyId = applyId;
	}
	public String getBusinessPackageName() {
		return BusinessPackageName;
	}
	public void setBusinessPackageName(String businessPackageName) {
		BusinessPackageName = businessPackageName;
	}
	public int getOptType() {
		return OptType;
	}
	public void setOptType(int optType) {
		OptType = optType;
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
	public HashMap<String, String> getParameters() {
		return Parameters;
	}
	public void setParameters(HashMap<String, String> parameters) {
		Parameters = parameters;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

    
}
