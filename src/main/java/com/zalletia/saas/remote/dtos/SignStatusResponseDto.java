package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET sign/signstatus.
 */
public class SignStatusResponseDto implements Serializable {
}
