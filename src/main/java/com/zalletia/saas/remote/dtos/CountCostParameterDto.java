package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CountCostBusinessPackageDto.attrs. No caller reads its fields.
 */
public class CountCostParameterDto implements Serializable {
}
