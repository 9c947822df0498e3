package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/registerpush. No caller reads its fields.
 */
public class UserRegisterpushResponseDto implements Serializable {
}
