/*
 * Wraps a single CountCostOrderDto as the body of a cost-count request.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

public class CountCostRequestDto implements Serializable {
    private CountCostOrderDto order;

	public CountCostOrderDto getOrder() {
		return order;
	}

	public void setOrder(CountCostOrderDto order) {
		this.order = order;
	}
    
}
