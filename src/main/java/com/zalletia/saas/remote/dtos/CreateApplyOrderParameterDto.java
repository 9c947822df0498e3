package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CreateOrderBusinessPackageDto.attrs. No caller reads its fields.
 */
public class CreateApplyOrderParameterDto implements Serializable {
}
