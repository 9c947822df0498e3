/*
 * Holds one string value, read through its only getter.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of EduworkResponseDto.apps.
 */
public class App2 implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }
}
