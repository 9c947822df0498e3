package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/lastmessagegroups.
 */
public class LastMessageGroupResponseDto implements Serializable {
}
