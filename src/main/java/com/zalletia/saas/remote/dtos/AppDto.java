package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppStoreGetAllResponseDto.apps.
 */
public class AppDto implements Serializable {
}
