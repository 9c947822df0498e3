package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Item of bean.Agenda.properties: a named detail of an affair.
 */
public class Property implements Serializable {
    /**
     * These fields are read-only here. Both values come from the reply and may be null.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
