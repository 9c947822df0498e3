package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bussiness/creditquery. No caller reads its fields.
 */
public class CreditQueryResponseDto implements Serializable {
}
