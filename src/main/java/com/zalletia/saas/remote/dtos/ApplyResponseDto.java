package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bussiness/addorder.
 */
public class ApplyResponseDto implements Serializable {
}
