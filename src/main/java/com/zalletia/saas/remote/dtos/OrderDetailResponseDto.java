package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/orderdetail.
 */
public class OrderDetailResponseDto implements Serializable {
}
