package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST sms/send. No caller reads its fields.
 */
public class SmsSendResponseDto implements Serializable {
}
