package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST account/enterprisechange. No caller reads its fields.
 */
public class EnterpriseChangeResponseDto implements Serializable {
}
