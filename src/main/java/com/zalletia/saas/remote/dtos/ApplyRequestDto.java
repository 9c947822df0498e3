package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST bussiness/addorder.
 */
public class ApplyRequestDto implements Serializable {
}
