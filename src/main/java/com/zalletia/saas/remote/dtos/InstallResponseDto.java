package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST bi/install, POST bi/use.
 */
public class InstallResponseDto implements Serializable {
}
