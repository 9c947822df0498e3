/*
 * Holds a single name string, read through its only getter.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppOrderApplyDto.Items, AppOrderDetailResponseDto.Items.
 */
public class ApplyItemDto implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
