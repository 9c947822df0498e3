package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of BelonglanddtoResponseDto.list.
 */
public class Belonglanddtolist implements Serializable {
}
