/*
 * One row of the star-rating breakdown, pairing a BigDecimal level with an int number; both are
 * read-only and there are no setters.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Item of StarlevelResponseDto.items.
 */
public class StarsItemDto implements Serializable {
    private BigDecimal level;
    private int number;

    public BigDecimal getLevel() {
        return level;
    }

    public int getNumber() {
        return number;
    }
}
