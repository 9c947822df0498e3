package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST attendance/signin. No caller reads its fields.
 */
public class SignInRequestDto implements Serializable {
}
