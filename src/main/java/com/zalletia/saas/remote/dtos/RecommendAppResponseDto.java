/*
 * Serializable wrapper around a list of RecommendAppDto entries; the setter keeps the caller's
 * list, not a copy.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

public class RecommendAppResponseDto implements Serializable{
    private List<RecommendAppDto> apps;

    public List<RecommendAppDto> getApps() {
        return apps;
    }

    public void setApps(List<RecommendAppDto> apps) {
        this.apps = apps;
    }
}
