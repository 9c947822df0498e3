/*
 * Describes one business package held by an enterprise: its id, code, name, validity, refund
 * period, an order id and a license. Time values are kept as strings, so this class does not parse
 * or check them. Each getter returns what its setter stored.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class EnterpriseBusinessPackageResponseDto implements Serializable {
	/**
	 * Fixed at 1 so serialized forms stay compatible while it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int bpid;
    private String bpcode;
    private String bpname;
    /**
     * Begin and end are plain strings; their format comes from whoever sets them.
     */
    private String begin;
    private String end;         // 结束时间
    /**
     * Also text, so comparing it with begin or end requires parsing elsewhere.
     */
    private String refundperiodtime ;
    private String bossorderid ;
    /**
     * An int that reads 0 when never set.
     */
    private int    license ;
    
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
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getRefundperiodtime() {
		return refundperiodtime;
	}
	public void setRefundperiodtime(String refundperiodtime) {
		this.refundperiodtime = refundperiodtime;
	}
	public String getBossorderid() {
		return bossorderid;
	}
	public void setBossorderid(String bossorderid) {
		this.bossorderid = bossorderid;
	}
	public int getLicense() {
		return license;
	}
	public void setLicense(int license) {
		this.license = license;
	}
    
    
}
