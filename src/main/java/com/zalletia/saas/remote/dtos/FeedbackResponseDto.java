/*
 * Reply of a feedback post; result reads false when missing.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST common/feedback.
 */
public class FeedbackResponseDto implements Serializable {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
