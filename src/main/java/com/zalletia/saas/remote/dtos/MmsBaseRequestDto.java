/*
 * Write-only body with the mms content string and a mobiles string that holds all recipient
 * numbers together.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST mms/send.
 */
public class MmsBaseRequestDto implements Serializable {
    private String mms;
    private String mobiles;

    public void setMms(String mms) {
        this.mms = mms;
    }

    public void setMobiles(String mobiles) {
        this.mobiles = mobiles;
    }
}
