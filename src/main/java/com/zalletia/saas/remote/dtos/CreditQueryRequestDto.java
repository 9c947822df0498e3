package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST bussiness/creditquery. No caller reads its fields.
 */
public class CreditQueryRequestDto implements Serializable {
}
