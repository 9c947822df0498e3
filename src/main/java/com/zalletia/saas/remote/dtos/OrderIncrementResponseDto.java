package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/order.
 */
public class OrderIncrementResponseDto implements Serializable {
}
