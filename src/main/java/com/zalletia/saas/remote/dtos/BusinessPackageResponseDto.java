/*
 * Describes one business package offered by an app: its id, code, name, description and license,
 * then flags for deposit, trial and default. It also holds an order number, a payment type and a
 * list of attribute entries. Every value is only stored and returned; nothing here checks ranges
 * or how the flags combine.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class BusinessPackageResponseDto implements Serializable {
	/**
	 * Fixed at 1 so serialized forms stay compatible while the value is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int bpid;
    private String bpcode;
    private String bpname;
    private String desc;       //描述
    /**
     * An int that reads 0 until set.
     */
    private int license ;
    private boolean isneedbail ;  //是否需要支付保证金
    private int order ;       //业务包在应用中的序号
    private boolean istry ;   //是否试用
    private boolean isdefault ; // 是否默认
    /**
     * A numeric payment type code, 0 by default; this class gives it no further meaning.
     */
    private int paytype ;
    /**
     * Attribute entries for the package, null until set and shared by reference.
     */
    private List<BusinessPackageAttrResponseDto> attrs;
	public int getBpid() {
		return bpid;
	}
	public void setBpid(int bpid) {
		this.bpid = bpid;
	}
	public String getBpcode() {
		return bpcode;
	}
	public void setBpcode(String bpcode) {
		this.bpcode = bpcode;
	}
	public String getBpname() {
		return bpname;
	}
	public void setBpname(String bpname) {
		this.bpname = bpname;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getLicense() {
		return license;
	}
	public void setLicense(int license) {
		this.license = license;
	}
	/**
	 * The field name already starts with is, so the boolean getter becomes isIsneedbail; the same
	 * pattern gives isIstry and isIsdefault.
	 */
	public boolean isIsneedbail() {
		return isneedbail;
	}
	public void setIsneedbail(boolean isneedbail) {
		this.isneedbail = isneedbail;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public boolean isIstry() {
		return istry;
	}
	public void setIstry(boolean istry) {
		this.istry = istry;
	}
	public boolean isIsdefault() {
		return isdefault;
	}
	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
	public int getPaytype() {
		return paytype;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	public List<BusinessPackageAttrResponseDto> getAttrs() {
		return attrs;
	}
	public void setAttrs(List<BusinessPackageAttrResponseDto> attrs) {
		this.attrs = attrs;
	}
    
    
}
