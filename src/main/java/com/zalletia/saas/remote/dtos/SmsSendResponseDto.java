package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST sms/send.
 */
public class SmsSendResponseDto implements Serializable {
}
