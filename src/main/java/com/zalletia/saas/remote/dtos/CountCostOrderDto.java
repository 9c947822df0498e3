package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CountCostRequestDto.order. No caller reads its fields.
 */
public class CountCostOrderDto implements Serializable {
}
