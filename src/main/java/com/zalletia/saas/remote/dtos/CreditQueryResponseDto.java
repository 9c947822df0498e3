package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bussiness/creditquery.
 */
public class CreditQueryResponseDto implements Serializable {
}
