package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST bussiness/creditquery.
 */
public class CreditQueryRequestDto implements Serializable {
}
