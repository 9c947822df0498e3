/*
 * A code string and a name string, read through getters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of BelongLandResponseDto.list.
 */
public class BelongLandDto implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
