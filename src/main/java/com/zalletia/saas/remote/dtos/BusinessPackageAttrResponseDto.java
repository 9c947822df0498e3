package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of BusinessPackageResponseDto.attrs.
 */
public class BusinessPackageAttrResponseDto implements Serializable {
}
