/*
 * One operation entry of an app, with an int type and a flag; isIsoperate follows the bean
 * is-prefix on the field isoperate.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of EnterpriseAppResponseDto.operates.
 */
public class EnterpriseAppOperateResponseDto implements Serializable {
    private int type;
    private boolean isoperate;

    public int getType() {
        return type;
    }

    public boolean isIsoperate() {
        return isoperate;
    }
}
