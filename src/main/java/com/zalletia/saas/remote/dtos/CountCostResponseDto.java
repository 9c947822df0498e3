package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bussiness/cost. No caller reads its fields.
 */
public class CountCostResponseDto implements Serializable {
}
