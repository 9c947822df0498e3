/*
 * Star-rating reply holding an average as a BigDecimal, an int sum and a per-level list of
 * StarsItemDto entries. All three are read-only through getters.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Reply of GET app/getstarlevel.
 */
public class StarlevelResponseDto implements Serializable {
    private BigDecimal avg;
    private List<StarsItemDto> items;
    private int sum;

    public BigDecimal getAvg() {
        return avg;
    }

    public List<StarsItemDto> getItems() {
        return items;
    }

    public int getSum() {
        return sum;
    }
}
