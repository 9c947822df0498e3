package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppStoreGetAllResponseDto.apps. No caller reads its fields.
 */
public class AppDto implements Serializable {
}
