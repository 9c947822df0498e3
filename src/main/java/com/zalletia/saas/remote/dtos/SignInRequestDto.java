package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST attendance/signin.
 */
public class SignInRequestDto implements Serializable {
}
