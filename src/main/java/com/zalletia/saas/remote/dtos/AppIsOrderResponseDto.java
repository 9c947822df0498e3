/*
 * Reply carrying just a code string, with no result flag like other replies have.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Reply of POST app/isorder.
 */
public class AppIsOrderResponseDto implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
