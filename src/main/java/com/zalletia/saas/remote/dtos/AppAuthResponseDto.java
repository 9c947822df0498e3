package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/appauth. No caller reads its fields.
 */
public class AppAuthResponseDto implements Serializable {
}
