package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of RecommendAppResponseDto.apps. No caller reads its fields.
 */
public class RecommendAppDto implements Serializable {
}
