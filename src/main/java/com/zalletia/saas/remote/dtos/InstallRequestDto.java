/*
 * Write-only body describing the installing device: client type, os, uuid, and screen width and
 * height as ints.
 */
package com.zalletia.saas.remote.dtos;

import java.io.Serializable;

/**
 * Body of POST bi/install.
 */
public class InstallRequestDto implements Serializable {
    private int clienttype;
    /**
     * Unset dimensions go out as 0, not null, because they are primitives.
     */
    private int height;
    private String os;
    private String uuid;
    private int width;

    public void setClienttype(int clienttype) {
        this.clienttype = clienttype;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
