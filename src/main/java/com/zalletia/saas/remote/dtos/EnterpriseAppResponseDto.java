/*
 * Read-only record of one installed enterprise app, with its ids, text fields and icon, plus two
 * nested lists: business packages and operation entries.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Item of EnterpriseAppIncrementResponseDto.apps.
 */
public class EnterpriseAppResponseDto implements Serializable {
    private String appdec;
    private int appid;
    private String appname;
    /**
     * A nested list of package items; it is null, not empty, when the reply omits it.
     */
    private List<EnterpriseBusinessPackageResponseDto> ebps;
    private String ecPrdCode;
    private int enterpriseappinstallid;
    private String icon;
    /**
     * Each entry pairs an int type with an isoperate flag.
     */
    private List<EnterpriseAppOperateResponseDto> operates;

    public String getAppdec() {
        return appdec;
    }

    public int getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public List<EnterpriseBusinessPackageResponseDto> getEbps() {
        return ebps;
    }

    public String getEcPrdCode() {
        return ecPrdCode;
    }

    public int getEnterpriseappinstallid() {
        return enterpriseappinstallid;
    }

    public String getIcon() {
        return icon;
    }

    public List<EnterpriseAppOperateResponseDto> getOperates() {
        return operates;
    }
}
