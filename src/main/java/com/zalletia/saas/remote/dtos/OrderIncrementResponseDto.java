package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/order. No caller reads its fields.
 */
public class OrderIncrementResponseDto implements Serializable {
}
