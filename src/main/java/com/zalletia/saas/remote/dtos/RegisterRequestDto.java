/*
 * Write-only registration body filled field by field through setters. It mixes user contact and
 * login data with customer and company data, a mobile code and serialnumber pair, and bookkeeping
 * values such as a creation time string and a source code.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST account/register.
 */
public class RegisterRequestDto implements Serializable {
    private String areaCode;
    private String code;
    private String corpId;
    /**
     * A string, so no date format is enforced here.
     */
    private String createTime;
    private String custName;
    /**
     * The three int fields custType, registerSource and scale go out as 0 when never set; every
     * other field is a String and goes out as null.
     */
    private int custType;
    private String email;
    private String entpriseType;
    private String mobilePhone;
    private String name;
    private String password;
    private String regId;
    private int registerSource;
    private int scale;
    /**
     * Same name as the field in the code reply and in the other code-based bodies.
     */
    private String serialnumber;
    private String userAlias;
    private String userRole;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public void setCustType(int custType) {
        this.custType = custType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEntpriseType(String entpriseType) {
        this.entpriseType = entpriseType;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setRegisterSource(int registerSource) {
        this.registerSource = registerSource;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }
}
