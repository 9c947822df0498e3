package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of BelonglanddtoResponseDto.list. No caller reads its fields.
 */
public class Belonglanddtolist implements Serializable {
}
