/*
 * Request body with an ids String and int enterprise and user ids, set through setters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST user/deletelinkman.
 */
public class DeleteEnterpriseLinkmanRequestDto implements Serializable {
    private String ids;
    private int enterpriseid;
    private int userid;

    public void setIds(String ids) {
        this.ids = ids;
    }

    /**
     * This setter is spelled setEnterpriseId with a capital I, while the field it writes is
     * enterpriseid.
     */
    public void setEnterpriseId(int enterpriseId) {
        enterpriseid = enterpriseId;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
