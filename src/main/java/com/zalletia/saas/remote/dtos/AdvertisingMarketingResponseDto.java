/*
 * Holds one list of advertising resources in ads; the getter hands back the very list the setter
 * stored, so callers share it.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * 广告营销资源响应Dto
 *
 */
public class AdvertisingMarketingResponseDto implements Serializable {

    /**
     * Null until setAds is called, so readers must handle a missing list.
     */
    private List<AdvertisingMarketingDto> ads;

    /**
     * 获取广告资源列表
     * @return 资源列表
     */
    public List<AdvertisingMarketingDto> getAds() {
        return ads;
    }

    /**
     * 设置资源列表
     * @param ads 资源列表
     */
    public void setAds(List<AdvertisingMarketingDto> ads) {
        this.ads = ads;
    }
}
