/*
 * Incremental tag reply holding a repeatsign int alongside the list of TagResponseDto entries,
 * both exposed through getters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET app/tagincrement.
 */
public class TagIncrementResponseDto implements Serializable {
    private int repeatsign;
    private List<TagResponseDto> tags;

    public int getRepeatsign() {
        return repeatsign;
    }

    public List<TagResponseDto> getTags() {
        return tags;
    }
}
