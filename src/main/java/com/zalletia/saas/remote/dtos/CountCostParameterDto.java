package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CountCostBusinessPackageDto.attrs.
 */
public class CountCostParameterDto implements Serializable {
}
