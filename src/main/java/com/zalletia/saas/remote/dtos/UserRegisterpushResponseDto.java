package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/registerpush.
 */
public class UserRegisterpushResponseDto implements Serializable {
}
