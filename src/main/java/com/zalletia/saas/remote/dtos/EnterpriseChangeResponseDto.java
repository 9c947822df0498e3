package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST account/enterprisechange.
 */
public class EnterpriseChangeResponseDto implements Serializable {
}
