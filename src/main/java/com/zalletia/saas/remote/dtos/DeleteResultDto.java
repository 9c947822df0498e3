/*
 * Holds a single name string, read through its only getter.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of DeleteEnterpriseLinkmanResponseDto.users.
 */
public class DeleteResultDto implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
