package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of CountCostRequestDto.order.
 */
public class CountCostOrderDto implements Serializable {
}
