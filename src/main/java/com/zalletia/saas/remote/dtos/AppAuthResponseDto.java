package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of GET user/appauth.
 */
public class AppAuthResponseDto implements Serializable {
}
