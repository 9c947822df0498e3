package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bussiness/addorder. No caller reads its fields.
 */
public class ApplyResponseDto implements Serializable {
}
