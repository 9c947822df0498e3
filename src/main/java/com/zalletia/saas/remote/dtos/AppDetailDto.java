package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of AppDetailResponseDto.apps. No caller reads its fields.
 */
public class AppDetailDto implements Serializable {
}
