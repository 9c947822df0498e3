package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of RecommendAppResponseDto.apps.
 */
public class RecommendAppDto implements Serializable {
}
