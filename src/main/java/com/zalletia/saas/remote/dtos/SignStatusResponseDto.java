package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET sign/signstatus. No caller reads its fields.
 */
public class SignStatusResponseDto implements Serializable {
}
