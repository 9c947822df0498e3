package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bussiness/cost.
 */
public class CountCostResponseDto implements Serializable {
}
