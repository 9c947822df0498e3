/*
 * Read-only contact entry with name, position, image and userId; userId is the only camelCase key
 * here, so mapping by field name must match it exactly.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of LinkManResponseDto.users.
 */
public class LinkManDto implements Serializable {
    private String bigheadimg;
    private String name;
    private String position;
    private int userId;

    public String getBigheadimg() {
        return bigheadimg;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public int getUserId() {
        return userId;
    }
}
