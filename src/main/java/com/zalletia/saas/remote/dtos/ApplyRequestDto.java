package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST bussiness/addorder. No caller reads its fields.
 */
public class ApplyRequestDto implements Serializable {
}
