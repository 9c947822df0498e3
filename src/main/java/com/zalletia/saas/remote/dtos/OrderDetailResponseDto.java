package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/orderdetail. No caller reads its fields.
 */
public class OrderDetailResponseDto implements Serializable {
}
