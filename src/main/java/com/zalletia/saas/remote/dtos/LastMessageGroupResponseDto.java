package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST user/lastmessagegroups. No caller reads its fields.
 */
public class LastMessageGroupResponseDto implements Serializable {
}
