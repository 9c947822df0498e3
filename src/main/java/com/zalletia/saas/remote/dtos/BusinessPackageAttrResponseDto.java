package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of BusinessPackageResponseDto.attrs. No caller reads its fields.
 */
public class BusinessPackageAttrResponseDto implements Serializable {
}
