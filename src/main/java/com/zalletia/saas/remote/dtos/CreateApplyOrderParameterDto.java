package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CreateOrderBusinessPackageDto.attrs.
 */
public class CreateApplyOrderParameterDto implements Serializable {
}
