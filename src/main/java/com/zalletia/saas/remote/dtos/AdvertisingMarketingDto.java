/*
 * One advertising entry made of an image string and a url string, exposed through getters only.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AdvertisingMarketingResponseDto.ads.
 */
public class AdvertisingMarketingDto implements Serializable {
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
