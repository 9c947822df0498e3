package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppDetailResponseDto.apps.
 */
public class AppDetailDto implements Serializable {
}
